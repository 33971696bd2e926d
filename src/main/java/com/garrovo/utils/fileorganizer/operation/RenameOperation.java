/*
 * Builds a new file name for every input file by running a fixed pipeline over its base name. The
 * steps are an optional full replacement, trim, positional deletes, text removal and replacement,
 * case change, a modification date, prefix and suffix, a running index, and the old or a new
 * extension. getPreviewFiles only computes the resulting paths, while execute either copies each
 * file under its new name into the output folder or renames it in its own folder, filling
 * outputFiles and sending progress messages. Both methods repeat the same pipeline, so a change to
 * one must be mirrored in the other. deletePosition must be set before validation, preview,
 * execute or toString, since all of them read its two values.
 */
package com.garrovo.utils.fileorganizer.operation;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.garrovo.utils.fileorganizer.Utils;
import com.garrovo.utils.fileorganizer.browser.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RenameOperation extends Operation{

    // -1 means not defined by user
    private int indexPosition;
    /**
     * The no-argument constructor leaves these ints at 0, not NONE, so startIndex and capitalize
     * count as set in isValidAction until a setter stores -1.
     */
    private int startIndex;
    private int zeroPadding;
    private int capitalize;
    private int datePosition;
    private String prefix;
    private String suffix;
    private String newName;
    private String separator;
    private String deleteChars;
    private String replaceSrcChars;
    private String replaceDstChars;
    private String extension;
    private String date;
    private boolean trim;
    /**
     * Pair of character positions applied to the base name: {x,-1} drops the first x characters
     * and {-1,y} drops the last y, each only when the count is below the name length; for holiday,
     * {2,-1} gives liday and {-1,3} gives holi.
     */
    private Pair<Integer,Integer> deletePosition;

    /**
     * Filled by execute with each new file after its copy or rename succeeds; null after the
     * no-argument constructor until execute runs.
     */
    private List<File> outputFiles;

    /**
     * Only POSITION_START is tested below; any other index or date position, POSITION_ALL
     * included, places that item at the end.
     */
    public static final int POSITION_ALL = 3;
    public static final int POSITION_END = 2;
    public static final int POSITION_START = 1;

    public static final int VALUE_DAY = 1;
    public static final int VALUE_MONTH = 2;
    public static final int VALUE_YEAR = 3;

    public RenameOperation() {}

    /**
     * type is stored as given. renameInput is appended to the inherited, initially empty input
     * list, and deletePosition is kept as passed, so it must not be null.
     */
    public RenameOperation(int type, List<File> renameInput, File renameOutput, int keepFiles,
                           String prefix, String suffix, String newName, int startIndex, String indexSeparator,
                           int indexPosition, int zeroPadding, String deleteChars, String replaceSrcChars,
                           String replaceDstChars, String extension, int capitalize, String date,
                           int datePosition,  boolean trim, Pair<Integer, Integer> deletePosition) {

        this.type = type;
        if (renameInput != null) {
            if (this.input == null) {
                this.input = new ArrayList<>();
            }
            this.input.addAll(renameInput);
        }
        this.outputFiles = new ArrayList<>();
        this.output = renameOutput;
        this.keepFiles = keepFiles;

        this.prefix = prefix;
        this.suffix = suffix;
        this.newName = newName;
        this.startIndex = startIndex;
        this.separator = indexSeparator;
        this.indexPosition = indexPosition;
        this.zeroPadding = zeroPadding;
        this.deleteChars = deleteChars;
        this.replaceSrcChars = replaceSrcChars;
        this.replaceDstChars = replaceDstChars;
        this.extension = extension;
        this.capitalize = capitalize;
        this.date = date;
        this.datePosition = datePosition;
        this.trim = trim;
        this.deletePosition = deletePosition;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public int getIndexPosition() {
        return indexPosition;
    }

    public void setIndexPosition(int indexPosition) {
        this.indexPosition = indexPosition;
    }

    public int getZeroPadding() {
        return zeroPadding;
    }

    public void setZeroPadding(int zeroPadding) {
        this.zeroPadding = zeroPadding;
    }

    public String getDeleteChars() {
        return deleteChars;
    }

    public void setDeleteChars(String deleteChars) {
        this.deleteChars = deleteChars;
    }

    public String getReplaceSrcChars() {
        return replaceSrcChars;
    }

    public void setReplaceSrcChars(String replaceSrcChars) {
        this.replaceSrcChars = replaceSrcChars;
    }

    public String getReplaceDstChars() {
        return replaceDstChars;
    }

    public void setReplaceDstChars(String replaceDstChars) {
        this.replaceDstChars = replaceDstChars;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getCapitalize() {
        return capitalize;
    }

    public void setCapitalize(int capitalize) {
        this.capitalize = capitalize;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDatePosition() {
        return datePosition;
    }

    public void setDatePosition(int datePosition) {
        this.datePosition = datePosition;
    }

    public boolean getTrim() {
        return trim;
    }

    public void setTrim(boolean trim) {
        this.trim = trim;
    }

    public Pair<Integer, Integer> getDeletePosition() {
        return deletePosition;
    }

    public void setDeletePosition(Pair<Integer, Integer> deletePosition) {
        this.deletePosition = deletePosition;
    }

    @Override
    public String toString() {
        return "RenameOperation{" +
                "type=" + type +
                ", prefix=" + prefix +
                ", suffix=" + suffix +
                ", newName='" + newName + '\'' +
                ", startIndex=" + startIndex +
                ", separator='" + separator + '\'' +
                ", indexPosition=" + indexPosition +
                ", zeroPadding=" + zeroPadding +
                ", deleteChars='" + deleteChars + '\'' +
                ", replaceSrcChars='" + replaceSrcChars + '\'' +
                ", replaceDstChars='" + replaceDstChars + '\'' +
                ", type=" + type +
                ", output=" + output +
                ", keepFiles=" + keepFiles +
                ", extension=" + extension +
                ", capitalize=" + capitalize +
                ", date=" + date +
                ", datePosition=" + datePosition +
                ", trim=" + trim +
                ", deletePositionStart=" + deletePosition.first +
                ", deletePositionEnd=" + deletePosition.second +
                ", \n input=" + input +
                '}';
    }

    /**
     * True as soon as any one transformation is configured. Empty strings count because only null
     * is tested, so a prefix of "" alone passes though it changes nothing. Replacement needs both
     * strings and the date needs a position; keepFiles and output are not examined here.
     */
    public boolean isValidAction() {
        // Check at least fill one field.
        if (this.prefix != null || this.suffix != null || this.newName != null ||
                this.startIndex != RenameOperation.NONE || this.deleteChars != null ||
                (this.replaceSrcChars != null && this.replaceDstChars != null)
                || this.extension != null || this.capitalize != RenameOperation.NONE ||
                (this.date != null && this.datePosition != RenameOperation.NONE) ||
                this.trim || this.deletePosition.first != RenameOperation.NONE ||
                this.deletePosition.second != RenameOperation.NONE) {
            return true;
        }

        return false;
    }

    @Override
    public List<File> getOutputFiles() {
        return outputFiles;
    }

    /**
     * Returns one new File per input, in input order and never null: inside the output folder when
     * keepFiles is KEEP_FILES, otherwise next to the original. Nothing is copied or renamed, but
     * file.isFile is still read from disk to decide on the extension.
     */
    @Override
    public List<File> getPreviewFiles() {
        ArrayList<File> outList = new ArrayList<>();

        // The extension is cut from the base name only when the helper returns one shorter than
        // the name. Its dot is taken to sit just before the last occurrence, so song.v2.mp3
        // becomes song.v2, while an extension starting right after a leading dot gives dotIndex 0
        // and the name is kept whole.
        for (File file: input) {

            // We need Separate the name from Extension
            String name = file.getName();

            // Separate name and extension.
            String extensionold = FileUtils.getExtensionForFileName(file.getName());

            // Validated that have extension.
            if (extensionold != null && !extensionold.isEmpty() && extensionold.length() < name.length()) {
                // Get the dot position because could exist three or more points "." as Music.Leonard.Cohen.mp3
                int dotIndex = name.lastIndexOf(extensionold) - 1;
                // Read from 0 to position.
                if (dotIndex > 0 && dotIndex < name.length()) name = name.substring(0, dotIndex);
            }

            // Replace whole file name is the prior preference.
            if (getNewName() != null) {
                // The stripped original is discarded, so every input gets the same base and only
                // later steps such as the date or index tell the results apart.
                name = getNewName();
            }

            // Trim is a standalone test
            if (getTrim()) {
                // Runs after the new-name replacement, so a supplied newName is trimmed too, and
                // before position deletes, so positions count from the first non-blank character.
                name = name.trim();
            }

            // delete characters by {x,y} positions.
            if (deletePosition.first != RenameOperation.NONE || deletePosition.second != RenameOperation.NONE)  {
                // Delete position start. {x,-1}
                if (deletePosition.first != RenameOperation.NONE &&
                        deletePosition.second == RenameOperation.NONE &&
                        deletePosition.first < name.length()) {
                    // Delete from start to startPosition
                    name = name.substring(deletePosition.first);
                }
                // Delete position end {-1,y}
                if (deletePosition.first == RenameOperation.NONE &&
                        deletePosition.second != RenameOperation.NONE &&
                        deletePosition.second < name.length()) {
                    // Delete the last y characters
                    name = name.substring(0, name.length() - deletePosition.second);
                }
                // Delete between Positions.
                if (deletePosition.first != RenameOperation.NONE &&
                        deletePosition.second != RenameOperation.NONE) {
                    // Both set: positions x through y inclusive are removed, only if both lie
                    // inside the name; for holiday, {1,3} removes oli and gives hday.
                    int len = name.length();
                    if (deletePosition.first < len && deletePosition.second < len)
                        name = name.substring(0, deletePosition.first) + name.substring(deletePosition.second +1);
                }
            }


            // Delete following characters of input string

            if (getDeleteChars() != null) {
                // String.replace is literal and removes every occurrence of the whole sequence,
                // not each listed character: deleting ab turns abcab into c but leaves ba
                // unchanged.
                name = name.replace(getDeleteChars(), "");
            }

            // Replace characters.
            if (getReplaceSrcChars() != null && getReplaceDstChars() != null) {
                // Also literal and applied to every occurrence; it runs after deletion, so it sees
                // the already shortened name.
                name = name.replace(getReplaceSrcChars(), getReplaceDstChars());
            }

            // The prefix is held apart so the case change below does not touch it; the date,
            // suffix and index are added after the case change and keep their case as well. A
            // capitalize value other than LOWER_CASE or UPPER_CASE leaves the name unchanged.
            String auxPrefix = "";

            if (getPrefix() != null && !getPrefix().isEmpty()) {
                auxPrefix+= getPrefix();
            }
            // Apply Capitals or lower case.
            if (getCapitalize() == RenameOperation.LOWER_CASE) {
                name = name.toLowerCase();
            } else if (getCapitalize() == RenameOperation.UPPER_CASE) {
                name = name.toUpperCase();
            }

            // Formatted date at start or end of the name.
            if (getDate() != null) {
                // Joined with an underscore and placed inside the prefix: prefix img-, formatted
                // date D and name cat give img-D_cat at the start, or img-cat_D otherwise.
                String formattedDate = buildDateFromParams(file, date);
                if (formattedDate != null && !formattedDate.isEmpty()) {
                    if (datePosition == RenameOperation.POSITION_START) {
                        name = formattedDate + "_" + name;
                    } else {
                        name =  name + "_" + formattedDate;
                    }
                }
            }

            // Build full filename with prefix, name, suffix, index and extension.
            String newName = auxPrefix + name;

            // The suffix follows the date, so name cat with date D at the end and suffix _v gives
            // cat_D_v.
            if (getSuffix() != null && !getSuffix().isEmpty()) {
                newName+= getSuffix();
            }

            // index at start or end of file name.
            if (getStartIndex() != RenameOperation.NONE && getSeparator() != null) {
                // The number is startIndex plus the file's position in input via indexOf, so a
                // file listed twice gets its first position. Padding widens it to zeroPadding
                // digits: startIndex 1 on the third file gives 3, and padding 3 makes it 003; a
                // number already that wide or wider is left as is. Without a separator no index is
                // added.
                int index = getStartIndex() + input.indexOf(file);
                String valIndex = String.valueOf(index);
                if (zeroPadding != RenameOperation.NONE) {
                    int digits = String.valueOf(index).length();
                    int zeros = zeroPadding - digits;
                    // If negative means more digit than desired, not add zeros.
                    if (zeros >= 0) {
                        for (int z = 0; z< zeros; z++) {
                            valIndex = "0" + valIndex;
                        }
                    }
                }
                // The index sits outside prefix and suffix: with separator - and name img_cat,
                // POSITION_START gives 003-img_cat, any other position gives img_cat-003.
                if (getIndexPosition() == RenameOperation.POSITION_START) {
                    newName =  valIndex+getSeparator() + newName;
                } else {
                    newName += getSeparator() + valIndex;

                }
            }
            // Add the alter extension at the end if need.
            if (file.isFile()) {
                // Only regular files get an extension. A non-null but empty extension drops the
                // old one, a non-empty one replaces it, and null keeps the original, so
                // song.v2.mp3 with extension ogg becomes song.v2.ogg.
                if (getExtension() != null) {
                    if (!getExtension().isEmpty()) {
                        newName+= "." + getExtension();
                    }
                } else if (extensionold != null && !extensionold.isEmpty()) {
                    newName+= "." + extensionold;
                }
            }
            
            // KEEP_FILES targets the output folder; any other keepFiles value, NONE included,
            // targets the original's parent folder.
            File fileNew;
            // Copy the rename file if is desire to keepFiles it intact
            if (getKeepFiles() == Operation.KEEP_FILES) {
                fileNew = new File(getOutput(), newName);
            }
            // Rename the original file in place.
            else {
                fileNew = new File(file.getParent(), newName);
            }
            outList.add(fileNew);
        }
        return outList;
    }

    /**
     * Commits the pipeline file by file in input order. The first copy or rename failure ends the
     * run and returns its code, with earlier files already done and listed in outputFiles. Each
     * success adds the new file and then sends a progress message whose what field is the file's
     * input index.
     */
    @Override
    public int execute(Handler handlerProgress, Context context) {

        if (!isValidAction()) {
            if (Utils.DEBUG) Log.d(Utils.TAG, "Operation Not Valid");
            return Operation.OPERATION_NOT_VALID;
        }

        // Cleared on each run so it holds only this run's results.
        if (outputFiles == null) {
            outputFiles = new ArrayList<>();
        }else{
            outputFiles.clear();
        }

        for (File file: input) {

            // We need Separate the name from Extension
            String name = file.getName();


            // Separate name and extension.
            String extensionold = FileUtils.getExtensionForFileName(file.getName());

            // Validated that have extension.
            if (extensionold != null && !extensionold.isEmpty() && extensionold.length() < name.length()) {
                // Get the dot position because could exist three or more points "." as Music.Leonard.Cohen.mp3
                int dotIndex = name.lastIndexOf(extensionold) - 1;
                // Read from 0 to position.
                if (dotIndex > 0 && dotIndex < name.length()) name = name.substring(0, dotIndex);
            }

            // Replace whole file name is the prior preference.
            if (getNewName() != null) {
                name = getNewName();
            }

            // Trim is a standalone test
            if (getTrim()) {
                name = name.trim();
            }


            // delete characters by {x,y} positions.
            if (deletePosition.first != RenameOperation.NONE || deletePosition.second != RenameOperation.NONE)  {
                // Delete position start. {x,-1}
                if (deletePosition.first != RenameOperation.NONE &&
                        deletePosition.second == RenameOperation.NONE &&
                        deletePosition.first < name.length()) {
                    // Delete from start to startPosition
                    name = name.substring(deletePosition.first);
                }
                // Delete position end {-1,y}
                if (deletePosition.first == RenameOperation.NONE &&
                        deletePosition.second != RenameOperation.NONE &&
                        deletePosition.second < name.length()) {
                    // Delete the last y characters
                    name = name.substring(0, name.length() - deletePosition.second);
                }
                // Delete between Positions.
                if (deletePosition.first != RenameOperation.NONE &&
                        deletePosition.second != RenameOperation.NONE) {
                    int len = name.length();
                    if (deletePosition.first < len && deletePosition.second < len)
                        name = name.substring(0, deletePosition.first) + name.substring(deletePosition.second +1);
                }
            }

            // Delete following characters of input string
            if (getDeleteChars() != null) {
                name = name.replace(getDeleteChars(), "");
            }
            // Replace characters.

            if (getReplaceSrcChars() != null && getReplaceDstChars() != null) {
                name = name.replace(getReplaceSrcChars(), getReplaceDstChars());
            }

            String auxPrefix = "";

            if (getPrefix() != null && !getPrefix().isEmpty()) {
                auxPrefix+= getPrefix();
            }

            // Apply Capitals or lower case.
            if (getCapitalize() == RenameOperation.LOWER_CASE) {
                name = name.toLowerCase();
            } else if (getCapitalize() == RenameOperation.UPPER_CASE) {
                name = name.toUpperCase();
            }

            // Formatted date at start or end of the name.
            if (getDate() != null) {
                String formattedDate = buildDateFromParams(file, date);
                if (formattedDate != null && !formattedDate.isEmpty()) {
                    if (datePosition == RenameOperation.POSITION_START) {
                        name = formattedDate + "_" + name;
                    } else {
                        name =  name + "_" + formattedDate;
                    }
                }
            }

            // Build full filename with prefix, name, suffix, index and extension.
            String newName = auxPrefix + name;

            if (getSuffix() != null && !getSuffix().isEmpty()) {
                newName+= getSuffix();
            }

            // index at start or end of file name.
            if (getStartIndex() != RenameOperation.NONE && getSeparator() != null) {
                int index = getStartIndex() + input.indexOf(file);
                String valIndex = String.valueOf(index);
                if (zeroPadding != RenameOperation.NONE) {
                    int digits = String.valueOf(index).length();
                    int zeros = zeroPadding - digits;
                    // If negative means more digit than desired, not add zeros.
                    if (zeros >= 0) {
                        for (int z = 0; z< zeros; z++) {
                            valIndex = "0" + valIndex;
                        }
                    }
                }
                if (getIndexPosition() == RenameOperation.POSITION_START) {
                    newName =  valIndex+getSeparator() + newName;
                } else {
                    newName += getSeparator() + valIndex;

                }
            }

            // Add the alter extension at the end if need.
            if (file.isFile()) {
                if (getExtension() != null) {
                    if (!getExtension().isEmpty()) {
                        newName+= "." + getExtension();
                    }
                } else if (extensionold != null && !extensionold.isEmpty()) {
                    newName+= "." + extensionold;
                }
            }

            File fileNew;

            // Copy the rename file if is desire to keepFiles it intact
            if (getKeepFiles() == Operation.KEEP_FILES) {
                fileNew = new File(getOutput(), newName);
                // On failure the copy's code is returned unchanged and no later file is processed.
                int resultFile = FileUtils.copy(file, fileNew, context);
                if (resultFile != RESULT_SUCCESS) {
                    if (Utils.DEBUG) Log.d(Utils.TAG, "Copy Error " + resultFile);
                    return resultFile;
                }
            }
            // Rename the original file in place.
            else {
                fileNew = new File(file.getParent(), newName);
                int resultFile = FileUtils.rename(file, fileNew, context);
                if (resultFile != Operation.RESULT_SUCCESS) {
                    if (Utils.DEBUG) Log.d(Utils.TAG, "Rename Error " + resultFile);
                    return resultFile;
                }
                // Overwritten after each successful rename, so after the run getOutput returns the
                // folder of the last renamed file rather than the value set beforehand.
                setOutput(file.getParentFile());
            }

            // Added only after success, so a failed file is never listed.
            outputFiles.add(fileNew);

            // Send the message to array for update UI.
            handlerProgress.sendMessage(handlerProgress.obtainMessage(input.indexOf(file)));
        }

        return RESULT_SUCCESS;
    }

    /**
     * Formats the file's last-modified time with dateType as a SimpleDateFormat pattern in the
     * default locale and time zone. An invalid pattern throws IllegalArgumentException, and a file
     * whose time cannot be read reports 0, which formats as the epoch start.
     */
    private String buildDateFromParams(File file, String dateType) {

        SimpleDateFormat format = new SimpleDateFormat(dateType);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(file.lastModified());
        return format.format(cal.getTime());
    }


}
