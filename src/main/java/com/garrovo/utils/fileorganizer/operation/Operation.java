/*
 * Base for file operations, holding the input files, output folder, keep-or-delete choice and
 * operation type shared by subclasses, plus the integer codes for settings and results. Subclasses
 * check their settings in isValidAction and compute destinations without changing files in
 * getPreviewFiles. In execute they do the work, report progress through a Handler and return an
 * int result code.
 */
package com.garrovo.utils.fileorganizer.operation;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

abstract public class Operation {
    /**
     * Marks an int setting as unset; both subclasses treat -1 as missing in isValidAction.
     */
    public static final int NONE = -1;

    public static final int OPERATION_NOT_VALID = 0x4;
    public static final int RESULT_SUCCESS = 0x1;
    public static final int RESULT_SECURITY_EXCEPTION = 0x2;
    public static final int RESULT_FAIL = 0x3;

    public static final int KEEP_FILES = 1;
    public static final int DELETE_FILES = 2;

    // Types
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_RENAME = 2;

    // Extension
    public static final int VALUE_EXTENSION_ALL = 8;
    public static final int VALUE_EXTENSION_SPECIFIC = 9;
    public static final String NO_EXTENSION = "No_Extension";

    // Group keys and their values.
    public static final int KEY_DATE = 1;
    public static final int KEY_EXTENSION = 2;
    public static final int KEY_SIZE = 3;
    public static final int KEY_NAME = 4;
    public static final int VALUE_DAY = 1;
    public static final int VALUE_MONTH = 2;
    public static final int VALUE_YEAR = 3;
    /**
     * Value codes repeat across keys: 5 is VALUE_SIZE_ALL under KEY_SIZE and VALUE_NAME_CONTAINS
     * under KEY_NAME, so a value is only meaningful together with its key.
     */
    public static final int VALUE_SIZE_ALL = 5;
    public static final int VALUE_SIZE_SPECIFIC = 6;
    public static final int VALUE_NAME_CONTAINS = 5;
    public static final int VALUE_NAME_STARTS_WITH = 6;
    public static final int VALUE_NAME_ENDS_WITH = 7;

    public static final int UPPER_CASE = 1;
    public static final int LOWER_CASE = 2;
    /**
     * Starts empty; setInput swaps in the caller's list itself, which previews and execute then
     * iterate.
     */
    protected List<File> input = new ArrayList<File>();
    protected File output;
    protected int keepFiles = Operation.NONE;
    protected int type = Operation.NONE;

    public List<File> getInput() {
        return input;
    }

    public void setInput(List<File> input) {
        this.input = input;
    }

    public File getOutput() {
        return output;
    }

    public void setOutput(File output) {
        this.output = output;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public abstract boolean isValidAction();

    public abstract List<File> getOutputFiles();

    public abstract List<File> getPreviewFiles();

    public int getKeepFiles() {
        return keepFiles;
    }

    public void setKeepFiles(int keepFiles) {
        this.keepFiles = keepFiles;
    }

    public abstract int execute(Handler handlerProgress, Context context);


}
