/*
 * Pins down the rules that GroupOperation, RenameOperation and FileUtils follow. Each test builds
 * operations over small files made with AppTestSupport.file, then compares their preview
 * destinations, their execute results and the files left on disk. Helpers turn each preview into
 * paths relative to the shared out folder, so a null entry means that input gets no destination.
 * Group cases go key by key (date, extension, name, size). Rename cases add one setter at a time
 * onto the same operation, so each assertion shows how the newest step combines with the earlier
 * ones.
 */
package com.garrovo.utils.fileorganizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.garrovo.utils.fileorganizer.browser.FileUtils;
import com.garrovo.utils.fileorganizer.operation.GroupOperation;
import com.garrovo.utils.fileorganizer.operation.Operation;
import com.garrovo.utils.fileorganizer.operation.RenameOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import static com.garrovo.utils.fileorganizer.AppTestSupport.file;
import static com.garrovo.utils.fileorganizer.AppTestSupport.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that a run rests on: group and rename destinations, sizes, extensions, name order. */
@RunWith(RobolectricTestRunner.class)
public class OperationRulesTest {
    /**
     * Shorthand for the "not chosen" value that the operation constructors and setters take in
     * place of a key, value, size, index or position.
     */
    private static final int NONE = Operation.NONE;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared output folder; names() measures every destination relative to it.
     */
    private final File out = new File(storage(), "out");

    private static List<File> files(File... files) {
        return new ArrayList<>(Arrays.asList(files));
    }

    /** Each destination's path under the output folder, or under the file's own folder. */
    private static List<String> names(List<File> targets, File under) {
        List<String> names = new ArrayList<>();
        for (File target : targets)
            names.add(target == null ? null : target.getPath().substring(under.getPath().length() + 1));
        return names;
    }

    private List<String> group(List<File> in, int key, int value, String unit, int size, String text) {
        // The same text fills both trailing text arguments, and the files are kept; only the
        // preview is read, so nothing is written.
        return names(new GroupOperation(1, in, out, Operation.KEEP_FILES, key, value, unit, size, text,
                text).getPreviewFiles(), out);
    }

    private RenameOperation rename(List<File> in, int keep) {
        // Every rename step starts unset (null, NONE, or a delete range of NONE and NONE), so each
        // test turns on only the steps it checks.
        return new RenameOperation(2, in, out, keep, null, null, null, NONE, null, NONE, NONE, null,
                null, null, null, NONE, null, NONE, false, new Pair<>(NONE, NONE));
    }

    private List<String> preview(RenameOperation op) {
        return names(op.getPreviewFiles(), out);
    }

    @Test
    public void groupDestinationsForEachKeyAndValue() throws Exception {
        File img = file("in/IMG_01.jpg", 1500), pdf = file("in/report_draft.pdf", 2500),
                plain = file("in/notes", 999);
        for (File f : new File[]{img, pdf, plain})
            f.setLastModified(new GregorianCalendar(2021, 2, 4, 12, 0).getTimeInMillis());
        List<File> in = files(img, pdf, plain);

        // Key 1 is the date: value 1 names the folder by day, value 2 by month and value 3 by
        // year.
        assertEquals(Arrays.asList("04-03-2021/IMG_01.jpg", "04-03-2021/report_draft.pdf", "04-03-2021/notes"),
                group(in, 1, 1, null, NONE, null));
        assertEquals("03-2021/notes", group(in, 1, 2, null, NONE, null).get(2));
        assertEquals("2021/notes", group(in, 1, 3, null, NONE, null).get(2));

        // Key 2 groups by extension: value 8 gives each file a folder named after its extension,
        // and a file with none goes to No_Extension.
        assertEquals(Arrays.asList("jpg/IMG_01.jpg", "pdf/report_draft.pdf", "No_Extension/notes"),
                group(in, 2, 8, null, NONE, null));
        // Value 9 keeps only the extension given as text. The match is case-sensitive, so "PDF"
        // below finds nothing, while No_Extension picks out files without one.
        assertEquals(Arrays.asList(null, "pdf/report_draft.pdf", null), group(in, 2, 9, null, NONE, "pdf"));
        assertEquals(Arrays.asList(null, null, "No_Extension/notes"), group(in, 2, 9, null, NONE, "No_Extension"));
        assertEquals(Arrays.asList(null, null, null), group(in, 2, 9, null, NONE, "PDF"));

        // Names match without case into a folder named as typed; ends-with leaves the extension out.
        assertEquals(Arrays.asList("img/IMG_01.jpg", null, null), group(in, 4, 5, null, NONE, "img"));
        // Lowercase "img" still matched IMG_01.jpg above. Here "Rep" sits at the start of
        // report_draft.pdf, and "draft" at the end of its base name.
        assertEquals(Arrays.asList(null, "Rep/report_draft.pdf", null), group(in, 4, 6, null, NONE, "Rep"));
        assertEquals(Arrays.asList(null, "draft/report_draft.pdf", null), group(in, 4, 7, null, NONE, "draft"));
        assertEquals(Arrays.asList(null, null, null), group(in, 4, 7, null, NONE, "pdf"));

        // Key 3 with value 5 makes a folder for each file's size in the given unit, rounded down:
        // 1500 bytes is 1_KB, 2500 is 2_KB and 999 is 0_KB. The same 999 counted in B stays 999_B.
        assertEquals(Arrays.asList("1_KB/IMG_01.jpg", "2_KB/report_draft.pdf", "0_KB/notes"),
                group(in, 3, 5, "KB", NONE, null));
        assertEquals("999_B/notes", group(in, 3, 5, "B", NONE, null).get(2));
        // Value 6 keeps only files whose converted size equals the given size: 2 KB picks the
        // 2500-byte file, and 0 MB picks all three.
        assertEquals(Arrays.asList(null, "2_KB/report_draft.pdf", null), group(in, 3, 6, "KB", 2, null));
        assertEquals(Arrays.asList("0_MB/IMG_01.jpg", "0_MB/report_draft.pdf", "0_MB/notes"),
                group(in, 3, 6, "MB", 0, null));
    }

    @Test
    public void groupExecuteCopiesMatchesOnlyAndRefusesAnIncompleteChoice() throws Exception {
        File img = file("in/IMG_01.jpg", 7), pdf = file("in/report.pdf", 3);
        out.mkdirs();
        // Key 4, value 6 and "img" match only IMG_01.jpg, so the copy fills a single folder named
        // img and report.pdf is left alone.
        GroupOperation op = new GroupOperation(1, files(img, pdf), out, Operation.KEEP_FILES, 4, 6, "MB",
                NONE, "img", null);
        assertEquals(Operation.RESULT_SUCCESS, op.execute(handler, context));
        assertEquals(7, new File(out, "img/IMG_01.jpg").length());
        // A single folder in out shows that the unmatched file got no folder.
        assertEquals(Arrays.asList("img"), Arrays.asList(out.list()));
        // getOutputFiles lists the files written, not the inputs.
        assertEquals(Arrays.asList(new File(out, "img/IMG_01.jpg")), op.getOutputFiles());
        assertTrue(img.exists());

        // Moving by size: the file goes, its folder is made once.
        op = new GroupOperation(1, files(img, pdf), out, Operation.DELETE_FILES, 3, 5, "B", NONE, null, null);
        assertEquals(Operation.RESULT_SUCCESS, op.execute(handler, context));
        // The B folders take the byte lengths given to file(), 7 and 3.
        assertTrue(new File(out, "7_B/IMG_01.jpg").isFile() && new File(out, "3_B/report.pdf").isFile());
        assertFalse(img.exists() || pdf.exists());

        // No key, no value, no copy/move, or a specific size with no size: nothing happens.
        File left = file("in/left.txt", 1);
        // Each row is {key, value, keep mode, size}: no key, no value, no keep mode, and key 3
        // with value 6 but no size.
        for (int[] c : new int[][]{{NONE, 8, 1, NONE}, {2, NONE, 1, NONE}, {2, 8, NONE, NONE}, {3, 6, 1, NONE}}) {
            op = new GroupOperation(1, files(left), out, c[2], c[0], c[1], "B", c[3], null, null);
            assertFalse(op.isValidAction());
            assertEquals(Operation.OPERATION_NOT_VALID, op.execute(handler, context));
        }
        // These are img from the copy plus 7_B and 3_B from the move; the refused runs added
        // nothing.
        assertEquals(3, out.list().length);
        // The same size choice becomes valid with size 0, so only NONE counts as missing.
        assertTrue(new GroupOperation(1, files(left), out, 1, 3, 6, "B", 0, null, null).isValidAction());
    }

    @Test
    public void renameStepsInTheirOrder() throws Exception {
        File song = file("in/Music.Leonard.Cohen.mp3", 1), raw = file("in/ abcdef .txt", 1),
                dir = new File(storage(), "in/Folder");
        dir.mkdirs();
        song.setLastModified(new GregorianCalendar(2021, 2, 4, 12, 0).getTimeInMillis());

        // Only the last dot starts the extension; prefix and suffix go round the name.
        RenameOperation op = rename(files(song, dir), Operation.KEEP_FILES);
        op.setPrefix("x_");
        op.setSuffix("_y");
        // The folder has no extension, so its suffix ends the name.
        assertEquals(Arrays.asList("x_Music.Leonard.Cohen_y.mp3", "x_Folder_y"), preview(op));

        // Case leaves the prefix; the date joins the name inside prefix and suffix.
        op.setCapitalize(Operation.UPPER_CASE);
        // The date comes from the last-modified time set above, so pattern yyyy gives 2021.
        op.setDate("yyyy");
        op.setDatePosition(RenameOperation.POSITION_START);
        assertEquals("x_2021_MUSIC.LEONARD.COHEN_y.mp3", preview(op).get(0));
        // These setters change the same operation, so the prefix, suffix and date set earlier
        // still apply.
        op.setCapitalize(Operation.LOWER_CASE);
        op.setDatePosition(RenameOperation.POSITION_END);
        assertEquals("x_music.leonard.cohen_2021_y.mp3", preview(op).get(0));

        // Trim runs before the positions; {x,-1} cuts the first x, {-1,y} the last y, {a,b} a..b.
        op = rename(files(raw), Operation.KEEP_FILES);
        op.setTrim(true);
        op.setDeletePosition(new Pair<>(2, NONE));
        // After trim the name is "abcdef" with its outer spaces gone, so cutting the first 2
        // leaves cdef and cutting the last 2 leaves abcd.
        assertEquals("cdef.txt", preview(op).get(0));
        op.setDeletePosition(new Pair<>(NONE, 2));
        assertEquals("abcd.txt", preview(op).get(0));
        // {1,3} removes the characters at 0-based positions 1 to 3 (b, c, d), leaving aef.
        op.setDeletePosition(new Pair<>(1, 3));
        assertEquals("aef.txt", preview(op).get(0));
        // An end past the name's length (9 against 6) leaves the name as it was.
        op.setDeletePosition(new Pair<>(1, 9));
        assertEquals("abcdef.txt", preview(op).get(0));

        // Deleting runs before replacing; a set extension replaces the old one, an empty one drops it.
        op = rename(files(raw), Operation.KEEP_FILES);
        op.setNewName("ab_cab_b");
        op.setDeleteChars("ab");
        op.setReplaceSrcChars("_");
        op.setReplaceDstChars("-");
        op.setExtension("md");
        // Deleting the run "ab" turns ab_cab_b into _c_b and keeps the lone b. Only then does _
        // become -, giving -c-b, with md in place of txt.
        assertEquals("-c-b.md", preview(op).get(0));
        // Deletion already removed every "ab", so there is nothing to replace and the name stays
        // _c_b.
        op.setReplaceSrcChars("ab");
        op.setExtension("");
        assertEquals("_c_b", preview(op).get(0));

        // In place, the new name stays in the file's own folder.
        op = rename(files(dir), Operation.DELETE_FILES);
        op.setSuffix("!");
        // The whole File is compared here, because names() cuts only paths under out.
        assertEquals(new File(storage(), "in/Folder!"), op.getPreviewFiles().get(0));
    }

    @Test
    public void renameIndexPaddingAndRun() throws Exception {
        List<File> in = new ArrayList<>();
        for (int i = 0; i < 12; i++)
            in.add(file("in/f" + (char) ('a' + i) + ".jpg", i));
        out.mkdirs();

        RenameOperation op = rename(in, Operation.KEEP_FILES);
        op.setNewName("photo");
        op.setStartIndex(1);
        // A start index without a separator adds no number.
        assertEquals("photo.jpg", preview(op).get(0));
        op.setSeparator("_");
        assertEquals("photo_1.jpg", preview(op).get(0));
        assertEquals("photo_12.jpg", preview(op).get(11));
        op.setZeroPadding(3);
        op.setIndexPosition(RenameOperation.POSITION_END);
        // Padding 3 on the ninth file (index 1+8=9) gives 009.
        assertEquals("photo_009.jpg", preview(op).get(8));
        op.setStartIndex(995);
        op.setIndexPosition(RenameOperation.POSITION_START);
        op.setPrefix("p-");
        // From 995, the twelfth file gets 995+11=1006; padding 3 does not shorten a longer number.
        // The start position puts the index before the prefix.
        assertEquals("995_p-photo.jpg", preview(op).get(0));
        assertEquals("1006_p-photo.jpg", preview(op).get(11));

        // The copy keeps the originals and lists what it made.
        assertEquals(Operation.RESULT_SUCCESS, op.execute(handler, context));
        assertEquals(12, out.list().length);
        // 1006_p-photo.jpg is the copy of fl.jpg, the twelfth input, which holds 11 bytes.
        assertEquals(11, new File(out, "1006_p-photo.jpg").length());
        assertEquals(new File(out, "995_p-photo.jpg"), op.getOutputFiles().get(0));
        assertTrue(in.get(0).exists());

        // In place, the originals take the new names and the output becomes their folder.
        op = rename(in.subList(0, 2), Operation.DELETE_FILES);
        op.setExtension("png");
        assertEquals(Operation.RESULT_SUCCESS, op.execute(handler, context));
        assertTrue(new File(storage(), "in/fa.png").exists() && new File(storage(), "in/fb.png").exists());
        assertFalse(in.get(0).exists());
        assertEquals(new File(storage(), "in"), op.getOutput());

        // Separator, padding and position alone are no rename.
        op = rename(in, Operation.KEEP_FILES);
        op.setSeparator("_");
        op.setZeroPadding(2);
        op.setIndexPosition(RenameOperation.POSITION_START);
        // With no start index set, these settings add nothing to the name.
        assertEquals(Operation.OPERATION_NOT_VALID, op.execute(handler, context));
        op.setReplaceSrcChars("f");
        // A source string with no replacement characters still leaves the operation invalid.
        assertFalse(op.isValidAction());
    }

    @Test
    public void sizesExtensionsAndNameOrder() throws Exception {
        File f = file("sizes/f", 2_999_999);
        // Each unit is a power of 1000, rounded down: 2_999_999 bytes is 2_999 KB and 2 MB.
        assertEquals(2_999_999, FileUtils.convertBytes(f, "B"));
        assertEquals(2_999, FileUtils.convertBytes(f, "KB"));
        assertEquals(2, FileUtils.convertBytes(f, "MB"));
        assertEquals(2_999_999, FileUtils.convertBytes(f, "GB"));

        assertEquals("gz", FileUtils.getExtensionForFileName("a.tar.gz"));
        // The extension is whatever follows the last dot, even a leading dot; a trailing dot or no
        // dot gives null.
        assertEquals("hidden", FileUtils.getExtensionForFileName(".hidden"));
        assertNull(FileUtils.getExtensionForFileName("name."));
        assertNull(FileUtils.getExtensionForFileName("notes"));
        // Only the last .gz is stripped from gz.gz.
        assertEquals("gz", FileUtils.getNameNoExtension(new File("gz.gz")));

        // Digit runs compare by value, padded ones first, letters without case.
        List<File> list = new ArrayList<>();
        for (String name : new String[]{"file10", "File2", "a50", "a7bc", "a1", "a01", "b", "", "file2b"})
            list.add(new File(name));
        Collections.sort(list, new FileUtils.NameComparator(1));
        // The empty name sorts first. a01 and a1 have equal value, and the padded one goes first.
        // a7bc comes before a50 because 7 is less than 50. File2, file2b and file10 compare as 2,
        // 2 and 10, ignoring case.
        assertEquals("[, a01, a1, a7bc, a50, b, File2, file2b, file10]", list.toString());
        // Mode 2 yields the exact reverse of mode 1.
        Collections.sort(list, new FileUtils.NameComparator(2));
        assertEquals("[file10, file2b, File2, b, a50, a7bc, a1, a01, ]", list.toString());
    }
}
