/*
 * Edits an EditText at its cursor for face tags: insertface puts a sequence in place of any
 * selection, and deleteface works like backspace but removes a whole tag shaped like
 * "#[face/png/f_static_000.png]#" when the cursor sits right after one.
 */
package com.lorrimex.android.kone.util;

import android.text.Selection;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceUtil {
    public static void insertface(CharSequence charSequence,EditText et){
        int start=Selection.getSelectionStart(et.getText());
        int end=Selection.getSelectionEnd(et.getText());
        // A selection is removed first, so the insert below lands where the selection began.
        if(start!=end){
            et.getText().replace(start, end, "");
        }
        int index=Selection.getSelectionEnd(et.getText());
        et.getText().insert(index, charSequence);
    }
    public static void deleteface(EditText et){
        if (et.getText().length() == 0)
            return;

        int end = Selection.getSelectionEnd(et.getText());
        int start = Selection.getSelectionStart(et.getText());
        // Nothing to delete when the cursor is at the very start.
        if (end <= 0)
            return;

        if (end == start) {
            // The tag template is 29 characters long, so a matching tag takes all 29 characters
            // before the cursor with it.
            if (isDeletePng(end, et)) {
                et.getText().delete(end - ("#[face/png/f_static_000.png]#").length(), end);
            } else {
                et.getText().delete(end - 1, end);
            }
        } else {
            et.getText().delete(start, end);
        }
    }
    /**
     * Looks only at the 29 characters just before end, e.g. "hi#[face/png/f_static_012.png]#" with
     * the cursor at 31 checks positions 2 to 31 and matches.
     */
    private static boolean isDeletePng(int end,EditText et) {
        final String st = "#[face/png/f_static_000.png]#";
        String content = et.getText().toString().substring(0, end);

        if (content.length() >= st.length()) {
            String checkStr = content.substring(content.length() - st.length(), content.length());

            Pattern pattern = Pattern.compile("(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)");
            Matcher matcher = pattern.matcher(checkStr);
            if (matcher.matches()) {
                return true;
            }
            return false;
        }
        return false;
    }
}
