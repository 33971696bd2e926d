/*
 * Selects files on the Input page, turns to page 2 and clicks through the Operation page. After
 * each step it reads back the GroupOperation or RenameOperation that MainActivity.getOperation
 * returns. assertGroup ties the numeric key and value codes to the center page marker. type sets
 * an EditText and idles the looper so the new text is applied before the operation is read.
 */
package com.garrovo.utils.fileorganizer;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.garrovo.utils.fileorganizer.operation.GroupOperation;
import com.garrovo.utils.fileorganizer.operation.OperationFragment;
import com.garrovo.utils.fileorganizer.operation.RenameOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garrovo.utils.fileorganizer.AppTestSupport.click;
import static com.garrovo.utils.fileorganizer.AppTestSupport.file;
import static com.garrovo.utils.fileorganizer.AppTestSupport.idle;
import static com.garrovo.utils.fileorganizer.AppTestSupport.marked;
import static com.garrovo.utils.fileorganizer.AppTestSupport.open;
import static com.garrovo.utils.fileorganizer.AppTestSupport.page;
import static com.garrovo.utils.fileorganizer.AppTestSupport.start;
import static com.garrovo.utils.fileorganizer.AppTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Choosing the operation on the Operation page, as MainActivity.refreshOperation reads it. */
@RunWith(RobolectricTestRunner.class)
public class OperationPageTest {

    /** On the Input page, opens the folder under the primary storage and taps the named files. */
    static void select(MainActivity a, String folder, String... names) throws Exception {
        // Each tapped file row is selected, so the named files become the operation's input.
        open(a, "Internal storage", folder);
        open(a, names);
    }

    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
        idle();
    }

    /**
     * A value of -1 means no value is chosen yet for the key.
     */
    private static void assertGroup(MainActivity a, int key, int value) {
        GroupOperation g = (GroupOperation) a.getOperation();
        assertEquals(key, g.getKey());
        assertEquals(value, g.getValue());
        // The marker shows exactly when the choice is complete.
        assertEquals(value != -1, marked(a, R.id.centerImage));
    }

    @Test
    public void groupKeysAndValuesReachTheOperation() throws Exception {
        file("grp/a.txt", 10);
        file("grp/b.jpg", 2048);
        MainActivity a = start();
        select(a, "grp", "a.txt", "b.jpg");
        page(a, 2);
        View op = view(a, OperationFragment.class);
        click(op, R.id.groupBtn);
        assertEquals(View.VISIBLE, op.findViewById(R.id.groupLayout).getVisibility());
        // Right after choosing Group both the key and the value are -1.
        assertGroup(a, -1, -1);
        assertEquals(2, a.getOperation().getInput().size());

        click(op, R.id.dateBtn);
        // The date key is 1; its day, month and year values are 1, 2 and 3.
        assertGroup(a, 1, -1);
        click(op, R.id.dayBtn);
        assertGroup(a, 1, 1);
        click(op, R.id.yearBtn);
        // The value follows the button clicked, not the click order: year gives 3 even before
        // month is tried.
        assertGroup(a, 1, 3);
        click(op, R.id.monthBtn);
        assertGroup(a, 1, 2);

        // Value codes overlap between keys: each key reads its own section's buttons again.
        click(op, R.id.extensionBtn);
        assertGroup(a, 2, -1);
        click(op, R.id.specificExtensionBtn);
        // Specific extension without any text leaves the choice incomplete.
        assertFalse(marked(a, R.id.centerImage));
        type(op, R.id.extensionEditText, "jpg");
        // Specific extension counts as value 9 once text is set; all extensions is 8.
        assertGroup(a, 2, 9);
        assertEquals("jpg", ((GroupOperation) a.getOperation()).getExtensionText());
        click(op, R.id.allExtensionsBtn);
        assertGroup(a, 2, 8);

        click(op, R.id.sizeBtn);
        // Before any spinner choice the unit is MB.
        assertEquals("MB", ((GroupOperation) a.getOperation()).getUnitType());
        click(op, R.id.specificSizeBtn);
        assertFalse(marked(a, R.id.centerImage));
        ((Spinner) op.findViewById(R.id.unitSpinner)).setSelection(1);
        type(op, R.id.sizeEditText, "2");
        // The size key is 3; specific size is value 6, all sizes 5.
        assertGroup(a, 3, 6);
        GroupOperation g = (GroupOperation) a.getOperation();
        assertEquals("KB", g.getUnitType());
        assertEquals(2, g.getSize());
        // A size beyond int range is no size.
        type(op, R.id.sizeEditText, "99999999999");
        // 99999999999 is past Integer.MAX_VALUE (2147483647), so it doesn't parse and the marker
        // clears.
        assertFalse(marked(a, R.id.centerImage));
        assertEquals(-1, ((GroupOperation) a.getOperation()).getSize());
        click(op, R.id.allSizesBtn);
        assertGroup(a, 3, 5);

        click(op, R.id.nameBtn);
        // The name key is 4; contains is value 5, starts with 6, ends with 7.
        assertGroup(a, 4, -1);
        click(op, R.id.startsWithBtn);
        assertFalse(marked(a, R.id.centerImage));
        type(op, R.id.nameEditText, "rep");
        assertGroup(a, 4, 6);
        assertEquals("rep", ((GroupOperation) a.getOperation()).getNameText());
        click(op, R.id.endsWithBtn);
        assertGroup(a, 4, 7);
        click(op, R.id.containsBtn);
        assertGroup(a, 4, 5);

        click(op, R.id.dateBtn);
        // Back on the date key, month (2) is still the button picked in the date section.
        assertGroup(a, 1, 2);
    }

    @Test
    public void renameStepsReachTheOperation() throws Exception {
        file("ren/a.txt", 1);
        MainActivity a = start();
        select(a, "ren", "a.txt");
        page(a, 2);
        View op = view(a, OperationFragment.class);
        click(op, R.id.renameBtn);
        // Choosing Rename with no step switched on leaves the choice incomplete.
        assertFalse(marked(a, R.id.centerImage));

        // Case: complete once upper or lower is picked.
        click(op, R.id.capSwitch);
        assertFalse(marked(a, R.id.centerImage));
        click(op, R.id.upperButton);
        assertTrue(marked(a, R.id.centerImage));
        // Upper case is 1 and lower case 2.
        assertEquals(1, ((RenameOperation) a.getOperation()).getCapitalize());
        click(op, R.id.lowerButton);
        assertEquals(2, ((RenameOperation) a.getOperation()).getCapitalize());
        click(op, R.id.capSwitch);
        // Turning the switch off clears the choice again, and capitalize reads -1 at the end.
        assertFalse(marked(a, R.id.centerImage));

        // Date: the checked parts and a position.
        click(op, R.id.dateSwitch);
        click(op, R.id.dayCheckBox);
        click(op, R.id.yearCheckBox);
        assertFalse(marked(a, R.id.centerImage));
        click(op, R.id.afterNameRadioBtn);
        assertTrue(marked(a, R.id.centerImage));
        RenameOperation r = (RenameOperation) a.getOperation();
        // Day and year checked give the pattern dd-yyyy, the unchecked month left out.
        assertEquals("dd-yyyy", r.getDate());
        // After the name is position 2, before the name 1.
        assertEquals(2, r.getDatePosition());
        click(op, R.id.beforeNameRadioBtn);
        assertEquals(1, ((RenameOperation) a.getOperation()).getDatePosition());
        click(op, R.id.dateSwitch);
        assertFalse(marked(a, R.id.centerImage));

        // Delete by position: a reversed range is no choice; first, last and a range are.
        click(op, R.id.deletePositionSwitch);
        click(op, R.id.customPositionBtn);
        type(op, R.id.customPositionStartEditText, "6");
        type(op, R.id.customPositionLastEditText, "2");
        // Start 6 with last 2 is a reversed range, so the marker stays off.
        assertFalse(marked(a, R.id.centerImage));
        type(op, R.id.customPositionLastEditText, "9");
        assertTrue(marked(a, R.id.centerImage));
        // The pair holds start and last, here 6 and 9 as typed.
        assertEquals(android.util.Pair.create(6, 9), ((RenameOperation) a.getOperation()).getDeletePosition());
        click(op, R.id.firstPositionBtn);
        type(op, R.id.firstPositionEditText, "3");
        // First position fills only the pair's first slot; the other is -1.
        assertEquals(android.util.Pair.create(3, -1), ((RenameOperation) a.getOperation()).getDeletePosition());
        click(op, R.id.lastPositionBtn);
        type(op, R.id.lastPositionEditText, "4");
        // Last position fills only the second slot.
        assertEquals(android.util.Pair.create(-1, 4), ((RenameOperation) a.getOperation()).getDeletePosition());
        click(op, R.id.deletePositionSwitch);
        assertFalse(marked(a, R.id.centerImage));

        // A prefix switch with no text is no choice yet.
        click(op, R.id.prefixSwitch);
        assertFalse(marked(a, R.id.centerImage));
        type(op, R.id.prefixEditText, "p_");
        assertTrue(marked(a, R.id.centerImage));
        click(op, R.id.suffixSwitch);
        type(op, R.id.suffixEditText, "_s");
        click(op, R.id.changeNameSwitch);
        type(op, R.id.newNameText, "nn");
        click(op, R.id.indexSwitch);
        // A start index beyond int range is no index.
        type(op, R.id.startIndexText, "99999999999");
        type(op, R.id.separatorText, "-");
        // Typing a separator after the bad index leaves the start index at -1.
        assertEquals(-1, ((RenameOperation) a.getOperation()).getStartIndex());
        type(op, R.id.startIndexText, "5");
        // Placing the index at the end gives index position 2.
        click(op, R.id.endRadioBtn);
        // Three increases and one decrease give a zero padding of 2, read back below.
        for (int i = 0; i < 3; i++)
            click(op, R.id.increaseButton);
        click(op, R.id.decreaseButton);
        click(op, R.id.deleteSwitch);
        type(op, R.id.deleteText, "x");
        click(op, R.id.replaceSwitch);
        type(op, R.id.replaceSrcText, "a");
        type(op, R.id.replaceDstText, "b");
        click(op, R.id.extensionSwitch);
        type(op, R.id.extensionText, "md");
        click(op, R.id.trimSwitch);

        // Checks every switched-on step at once; capitalize and date position are -1 because their
        // switches were turned off above.
        r = (RenameOperation) a.getOperation();
        assertEquals("p_", r.getPrefix());
        assertEquals("_s", r.getSuffix());
        assertEquals("nn", r.getNewName());
        assertEquals(5, r.getStartIndex());
        assertEquals("-", r.getSeparator());
        assertEquals(2, r.getIndexPosition());
        assertEquals(2, r.getZeroPadding());
        assertEquals("x", r.getDeleteChars());
        assertEquals("a", r.getReplaceSrcChars());
        assertEquals("b", r.getReplaceDstChars());
        assertEquals("md", r.getExtension());
        assertTrue(r.getTrim());
        assertEquals(-1, r.getCapitalize());
        assertEquals(-1, r.getDatePosition());
    }
}
