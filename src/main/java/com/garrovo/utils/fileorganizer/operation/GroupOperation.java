/*
 * Sorts a list of files into subfolders of one output folder, naming each subfolder from the
 * file's date, extension, size or a match on its name. The key field picks the rule and the value
 * field picks its variant, so a value code only means something next to its key. getPreviewFiles
 * and execute run the same per-file switch. The first only builds destination paths, while the
 * second creates folders, copies each file, optionally deletes the source and records destinations
 * in outputFiles. The two switches must be changed together or previews will no longer match what
 * execute does.
 */
package com.garrovo.utils.fileorganizer.operation;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.garrovo.utils.fileorganizer.Utils;
import com.garrovo.utils.fileorganizer.browser.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupOperation extends Operation{
    /**
     * Both start as NONE, which isValidAction rejects, so an instance from the no-argument
     * constructor needs setKey and setValue before execute will run.
     */
    private int key = GroupOperation.NONE;
    private int value = GroupOperation.NONE;
    /**
     * Only the size rule uses these: unitType is passed to FileUtils.convertBytes and also ends
     * the folder name, and size is the converted amount a file must equal under
     * VALUE_SIZE_SPECIFIC.
     */
    private String unitType;
    private int size;
    /**
     * nameText is both the case-insensitive pattern for the name rule and the literal folder name
     * for matching files; extensionText is compared with equals, so it must match the helper's
     * extension exactly, case included.
     */
    private String nameText;
    private String extensionText;
    /**
     * Stays null after the no-argument constructor until execute first runs, so getOutputFiles can
     * return null before then.
     */
    private List<File> outputFiles;

    public GroupOperation() {}

    /**
     * The first argument is not read; type is always TYPE_GROUP. groupInput is appended to the
     * inherited, initially empty input list, and null leaves that list empty.
     */
    public GroupOperation(int type, List<File> groupInput, File groupOutput, int keepFiles, int Key, int Value, String unitSize, int size, String nameText, String extensionText) {
        this.type = TYPE_GROUP;
        if (groupInput != null) {
            if (this.input == null) {
                this.input = new ArrayList<>();
            }
            this.input.addAll(groupInput);
        }
        this.outputFiles = new ArrayList<>();
        this.output = groupOutput;
        this.keepFiles = keepFiles;
        this.key = Key;
        this.value = Value;
        this.unitType = unitSize;
        this.size = size;
        this.nameText = nameText;
        this.extensionText = extensionText;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * False while any of type, key, value or keepFiles is still NONE. The exact-size variant also
     * needs size other than NONE: KEY_SIZE with VALUE_SIZE_SPECIFIC and size -1 fails, while size
     * 0 passes. The output folder and input list are not examined here.
     */
    public boolean isValidAction() {
        if (this.type == GroupOperation.NONE || this.key == GroupOperation.NONE
                || this.value == GroupOperation.NONE||
                this.keepFiles == GroupOperation.NONE) {
            return false;
        }
        // size specific assure the size field at least one value.
        if (this.key == GroupOperation.KEY_SIZE && this.value == GroupOperation.VALUE_SIZE_SPECIFIC) {
            if (this.getSize() == GroupOperation.NONE) {
                return false;
            }
        }
        return true;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getNameText() {
        return nameText;
    }

    public void setNameText(String nameText) {
        this.nameText = nameText;
    }

    public String getExtensionText() {
        return extensionText;
    }

    public void setExtensionText(String extensionText) {
        this.extensionText = extensionText;
    }

    @Override
    public String toString() {
        return "GroupOperation{" +
                "type=" + type +
                ", key=" + key +
                ", value=" + value +
                ", unitType='" + unitType + '\'' +
                ", size=" + size +
                ", nameText=" + nameText +
                ", extensionText=" + extensionText +
                ", type=" + type +
                ", input=" + input +
                ", output=" + output +
                ", keepFiles=" + keepFiles +
                '}';
    }

    @Override
    public List<File> getOutputFiles() {
        return outputFiles;
    }

    /**
     * Returns one entry per input file in the same order, so entry i belongs to input i. Each
     * entry is either the planned path output/subfolder/name, or null where execute would skip the
     * file or no subfolder was derived. isValidAction is not called, so with key NONE no case
     * matches and every entry is null.
     */
    @Override
    public List<File> getPreviewFiles() {
        ArrayList<File> outList = new ArrayList<>();
        for (File inFile: getInput()) {
            String subFolderPath = "";
            switch (getKey()) {

                case KEY_DATE: {
                    subFolderPath = FileUtils.getDateForType(inFile, getValue());
                    break;
                }
                case KEY_EXTENSION: {
                    subFolderPath = FileUtils.getExtensionForFileName(inFile.getName());

                    if (subFolderPath == null || subFolderPath.isEmpty()) {
                        // Files without an extension go to the No_Extension folder, which the
                        // specific filter can also select by that name.
                        subFolderPath = GroupOperation.NO_EXTENSION;
                    }

                    if (getValue() == GroupOperation.VALUE_EXTENSION_SPECIFIC) {
                        if (subFolderPath.equals(getExtensionText())) {
                            // Extension match filter, copy to folder.
                        } else {
                            outList.add(null);
                            continue;
                        }
                    }
                    break;
                }
                case KEY_NAME: {

                    // Contains and starts-with test the full name with its extension, ends-with
                    // tests it without, so nameText report matches report_final.pdf by starts-with
                    // and final_report.pdf by ends-with. Case is ignored in matching, but the
                    // folder keeps nameText as written; any other value leaves the path empty.
                    if (getValue() == GroupOperation.VALUE_NAME_CONTAINS) {
                        if (inFile.getName().toLowerCase().contains(getNameText().toLowerCase())) {
                            subFolderPath = getNameText();
                        }else{
                            subFolderPath = "";
                        }
                    } else if (getValue() == GroupOperation.VALUE_NAME_STARTS_WITH) {
                        if (inFile.getName().toLowerCase().startsWith(getNameText().toLowerCase())) {
                            subFolderPath = getNameText();
                        }else{
                            subFolderPath = "";
                        }
                    } else if (getValue() == GroupOperation.VALUE_NAME_ENDS_WITH) {
                        if (FileUtils.getNameNoExtension(inFile).toLowerCase().endsWith(getNameText().toLowerCase())) {
                            subFolderPath = getNameText();
                        }else{
                            subFolderPath = "";
                        }
                    }
                    break;
                }
                case KEY_SIZE: {
                    // Folders are named amount_unitType, so an amount of 3 with unit u goes to
                    // 3_u. Under VALUE_SIZE_SPECIFIC a file of another amount gets null; any value
                    // other than ALL or SPECIFIC leaves the path empty.
                    long sizeOfFile = FileUtils.convertBytes(inFile,unitType);
                    if (getValue() == GroupOperation.VALUE_SIZE_ALL) {
                        subFolderPath = sizeOfFile + "_" + unitType;

                    }
                    else if (getValue() == GroupOperation.VALUE_SIZE_SPECIFIC) {
                        if (sizeOfFile == size) {
                            // Size match use it for path folder.
                            subFolderPath = size + "_" + unitType;
                        } else {
                            outList.add(null);
                            continue;
                        }
                    }
                    break;
                }
            }

            // An empty path becomes null so later entries still line up with their input
            // positions.
            if (subFolderPath.isEmpty()) {
                outList.add(null);
                continue;
            }
            File destFolder = new File(getOutput(), subFolderPath);

            File sourceFile = new File(destFolder, inFile.getName());
            outList.add(sourceFile);
        }
        return outList;
    }

    /**
     * Handles files in input order and stops at the first failure, returning its code; files
     * handled before it stay copied or moved. Files the extension filter, exact size or name rule
     * reject are skipped without a progress message.
     */
    public int execute(Handler handlerProgress, Context context) {

        if (!isValidAction()) return GroupOperation.OPERATION_NOT_VALID;

        if (outputFiles == null) {
            outputFiles = new ArrayList<>();
        }else{
            outputFiles.clear();
        }

        for (File inFile: getInput()) {

            String subFolderPath = "";

            switch (getKey()) {

                case KEY_DATE: {
                    subFolderPath = FileUtils.getDateForType(inFile, getValue());
                    break;
                }
                case KEY_EXTENSION: {
                    subFolderPath = FileUtils.getExtensionForFileName(inFile.getName());

                    if (subFolderPath == null || subFolderPath.isEmpty()) {
                        subFolderPath = GroupOperation.NO_EXTENSION;
                    }

                    if (getValue() == GroupOperation.VALUE_EXTENSION_SPECIFIC) {
                        if (subFolderPath.equals(getExtensionText())) {
                            // Extension match filter, copy to folder.

                        } else {
                            continue;
                        }
                    }
                    break;
                }
                case KEY_NAME: {

                    if (getValue() == GroupOperation.VALUE_NAME_CONTAINS) {
                        if (inFile.getName().toLowerCase().contains(getNameText().toLowerCase())) {
                            subFolderPath = getNameText();
                        }else{
                            subFolderPath = "";
                        }
                    } else if (getValue() == GroupOperation.VALUE_NAME_STARTS_WITH) {
                        if (inFile.getName().toLowerCase().startsWith(getNameText().toLowerCase())) {
                            subFolderPath = getNameText();
                        }else{
                            subFolderPath = "";
                        }
                    } else if (getValue() == GroupOperation.VALUE_NAME_ENDS_WITH) {
                        if (FileUtils.getNameNoExtension(inFile).toLowerCase().endsWith(getNameText().toLowerCase())) {
                            subFolderPath = getNameText();
                        }else{
                            subFolderPath = "";
                        }
                    }
                    break;
                }
                case KEY_SIZE: {
                    long sizeOfFile = FileUtils.convertBytes(inFile,unitType);
                    if (getValue() == GroupOperation.VALUE_SIZE_ALL) {
                        subFolderPath = sizeOfFile + "_" + unitType;

                    }
                    else if (getValue() == GroupOperation.VALUE_SIZE_SPECIFIC) {
                        if (sizeOfFile == size) {
                            // Size match use it for path folder.
                            subFolderPath = size + "_" + unitType;
                        } else {
                            continue;
                        }
                    }
                    break;
                }
            }

            if (subFolderPath.isEmpty()) {
                // Only the name rule treats an empty path as no match; for any other key, such as
                // size with a value other than ALL or SPECIFIC, it returns RESULT_FAIL and ends
                // the run.
                if (getKey() ==  GroupOperation.KEY_NAME) {
                    continue;
                }
                return Operation.RESULT_FAIL;
            }

            if (Utils.DEBUG) Log.d(Utils.TAG, inFile.getName() + "  " + subFolderPath);

            File destFolder = new File(getOutput(), subFolderPath);
            if (!destFolder.exists()) {
                int resCreate = FileUtils.createFolder(destFolder,context);
                // A folder creation failure is returned as is, before the file is listed in
                // outputFiles.
                if (resCreate != Operation.RESULT_SUCCESS) return resCreate;
            }

            File sourceFile = new File(destFolder, inFile.getName());
            // Listed before copying, so after a failed copy the list ends with the destination
            // that failed.
            outputFiles.add(sourceFile);

            // The progress message's what field comes from indexOf, so a file listed twice reports
            // its first position; handlerProgress must be non-null once any copy succeeds.
            int res = FileUtils.copy(inFile, sourceFile, context);
            if (res == Operation.RESULT_SUCCESS) {
                // To delete the files as is moved, not copied.
                if (getKeepFiles() == Operation.DELETE_FILES) {
                    // Reached only after a successful copy, so a failed copy never deletes the
                    // source; the delete result is not checked and does not stop the run.
                    FileUtils.deleteFile(inFile,context);
                }

                // Send the message to array for update UI.
                handlerProgress.sendMessage(handlerProgress.obtainMessage(getInput().indexOf(inFile)));
            }else{
                return res;
            }
        }
        return Operation.RESULT_SUCCESS;
    }

}
