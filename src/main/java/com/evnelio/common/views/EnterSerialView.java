/*
 * Masked serial-number field: the EditText always shows a fixed-length template of hint symbols
 * and dashes, and each edit is written back into that template instead of changing its length.
 * Before an edit the TextWatcher stores the old text and cursor. onTextChanged then detaches
 * itself and hands the edit to one handler (first character, removed range, added character, or
 * other change), which shows the result through setTintText. afterTextChanged moves the cursor to
 * the next hint slot and reports the text to the listener. validateSerial checks the finished text
 * for blanks, leftover hints, length and a hex checksum.
 */
package com.evnelio.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelio.common.utils.AndroidUiUtils;

import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.core.StyleableResources;
import app.resources.ViewIds;
import app.chart.TranslationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EnterSerialView extends LinearLayout {

    /**
     * serialLength is 11 for SHORT and 18 for LONG; secondDashIndex is always serialLength - 3, so
     * 8 or 15.
     */
    private int serialLength, secondDashIndex;
    private int hintColor;
    private String hintSymbol;
    /**
     * Position of the first dash, which is used only when serialType is LONG; being static, it is
     * shared by every instance.
     */
    private static int dashIndex = 5;
    private SerialLength serialType;
    private EditText serialInput;
    private TextView prefixLabel, errorText;
    /**
     * previousText is the text before the current edit, or the full hint when the field was empty,
     * and most handlers write their result into it; currentText is the text after the edit.
     */
    private StringBuilder currentText, previousText;
    /**
     * cursorPosition is captured in beforeTextChanged and stepped in afterTextChanged; the digit
     * counts are filled in onTextChanged only when neither early handler took the edit.
     */
    private int cursorPosition, previousDigitCount, currentDigitCount;
    private String serialHint;
    private LinearLayout inputWrapper;
    /**
     * null when only the cursor moved
     * <p>
     * true after hint characters were restored before the cursor
     * <p>
     * false after a character was typed or replaced
     */
    private Boolean lastEditWasInsert = null;

    public interface SerialInputListener {
        void onSerialChanged(String serial);
    }

    private SerialInputListener changeListener;
    private TextWatcher textWatcher;

    public EnterSerialView(Context context) {
        this(context, null);
    }

    public EnterSerialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnterSerialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void setHintColor(int color) {
        this.hintColor = color;
        serialInput.setHintTextColor(hintColor);
    }

    private void setHintSymbol(String hintSymbol) {
        // Only the first character of the symbol is ever compared; a null attribute falls back to
        // "X".
        this.hintSymbol = hintSymbol != null ? hintSymbol : "X";
    }

    private void setPrefixColor(int color) {
        prefixLabel.setTextColor(color);
    }

    /**
     * Every hint-symbol character gets a hintColor span, so empty slots look like hint text while
     * typed characters keep the normal text color. setText fires any attached TextWatcher, which
     * is why the watcher's handlers detach it before calling this.
     */
    private void setTintText(StringBuilder text) {
        Spannable spannable = new SpannableString(text);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == hintSymbol.charAt(0)) {
                ForegroundColorSpan fcs = new ForegroundColorSpan(hintColor);
                spannable.setSpan(fcs, i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        serialInput.setText(spannable);
    }

    /**
     * Returns "S" followed by the raw field text, with its dashes and any remaining hint symbols.
     */
    public String getFullSerialNumber() {
        return "S" + serialInput.getText();
    }

    /**
     * Keeps the last ten characters: from index 1 for SHORT and from index 8 for LONG. The text
     * must be at least that long, or substring throws.
     */
    public String getSSIDNumber() {
        String input = serialInput.getText().toString();
        input = input.substring(serialLength - 10);
        return "SEDG-" + input;
    }

    /**
     * For LONG, drops the first five characters and the dash after them, so "12345-678901234-56"
     * gives "678901234-56"; SHORT text is returned unchanged.
     */
    public String getSerialNumber() {
        String inputText = serialInput.getText().toString();
        if (serialType == SerialLength.LONG && !TextUtils.isEmpty(inputText) && inputText.length() > dashIndex) {
            inputText = inputText.substring(dashIndex + 1);
        }
        return inputText;
    }

    public void setAndShowError(String error) {
        errorText.setText(error);
        setErrorVisible(true);
    }

    public void setInputChangeListener(SerialInputListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * When the watcher is attached (only on an enabled view), this text is handled like any other
     * edit.
     */
    public void setInputText(String input) {
        setTintText(new StringBuilder(input));
    }

    public void setPrefixInputLabelText(String labelText) {
        prefixLabel.setText(labelText != null ? labelText : "");
    }

    /**
     * The hint is also kept in a field because beforeTextChanged uses it as the old text when the
     * field is empty.
     */
    public void setSerialHint(String serialHint) {
        serialInput.setHint(serialHint);
        this.serialHint = serialHint;
    }

    /**
     * initLengths must run before applyLengthFilter and buildHintText, and setHintSymbol before
     * buildHintText, because those read the lengths and the symbol these set.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(LayoutRes.enter_serial_layout, this);
        prefixLabel = rootView.findViewById(ViewIds.tv_prefix_input_label);
        serialInput = rootView.findViewById(ViewIds.et_serial_input);
        errorText = rootView.findViewById(ViewIds.tv_error);
        inputWrapper = rootView.findViewById(ViewIds.ll_input_wrapper);
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, StyleableResources.EnterSerialView, defStyleAttr, 0);
        String prefix = typedArray.getString(StyleableResources.EnterSerialView_prefix);
        String hintChar = typedArray.getString(StyleableResources.EnterSerialView_hint_char);
        int prefixColor = typedArray.getColor(StyleableResources.EnterSerialView_prefix_color,
                getResources().getColor(ColorResources.text_dark));
        int hintColor = typedArray.getColor(StyleableResources.EnterSerialView_hint_color,
                getResources().getColor(ColorResources.input_hint_color));
        boolean isEnabled = typedArray.getBoolean(StyleableResources.EnterSerialView_is_enabled, true);
        // The serial_length attribute is used as an enum ordinal: 0 (the default) is SHORT and 1
        // is LONG.
        serialType = SerialLength.values()[typedArray.getInt(StyleableResources.EnterSerialView_serial_length, 0)];
        // A disabled view can't be focused or clicked and never gets the watcher, so its text
        // changes only through the setters.
        if (!isEnabled) {
            serialInput.setClickable(false);
            serialInput.setFocusable(false);
        }
        initLengths();
        setHintSymbol(hintChar);
        setPrefixInputLabelText(prefix);
        applyLengthFilter();
        buildHintText();
        setPrefixColor(prefixColor);
        setHintColor(hintColor);
        AndroidUiUtils.setAllCaps(serialInput);
        serialInput.setLongClickable(false);
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit starts a fade-out of the error, even when none is showing.
                setErrorVisible(false);
                // This return comes before the watcher is removed, so it stays attached. Resetting
                // lastEditWasInsert means afterTextChanged takes no step and only sets its cursor
                // value to 0.
                if (TextUtils.isEmpty(s)) {
                    lastEditWasInsert = null;
                    return;
                }
                // The handlers below write the formatted text back with setText. Detaching first
                // keeps those writes from re-entering this method, and each path re-attaches the
                // watcher before it returns.
                serialInput.removeTextChangedListener(this);
                currentText = new StringBuilder(s.toString());
                if (handleFirstCharInput(s)) {
                    return;
                }
                if (handleSingleCharEdit(start, before, count)) {
                    return;
                }
                // Neither early handler took the edit, so the filled-slot counts tell an edit that
                // added a character apart from one that removed or swapped one.
                previousDigitCount = countDigits(previousText);
                currentDigitCount = countDigits(currentText);
                if (previousDigitCount < currentDigitCount) {
                    moveCursorAfterEdit(start, before);
                } else {
                    restoreOrMoveCursor(start, before);
                }
                serialInput.addTextChangedListener(textWatcher);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The selection start is used, or the edit start when that isn't 0;
                // afterTextChanged steps the cursor from this value.
                cursorPosition = serialInput.getSelectionStart();
                if (start != 0) {
                    cursorPosition = start;
                }
                previousText = new StringBuilder(serialInput.getText().toString());
                // An empty field has no template yet, so the hint serves as the old text;
                // handleFirstCharInput relies on this to place the first character into the full
                // template.
                if (TextUtils.isEmpty(previousText)) {
                    previousText = new StringBuilder(serialHint);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The stored cursor moves one step in the direction of the last edit, skipping a
                // dash. For LONG, typing at index 4 gives 5, which is the first dash, so 6;
                // restoring the hint before index 6 gives 5, then 4.
                int currentCursorPosition = cursorPosition;
                String inputText = serialInput.getText().toString();
                if (lastEditWasInsert != null) {
                    if (lastEditWasInsert) {
                        currentCursorPosition--;
                        if (currentCursorPosition == dashIndex && serialType == SerialLength.LONG) {
                            currentCursorPosition--;
                        }
                        if (currentCursorPosition == secondDashIndex) {
                            currentCursorPosition--;
                        }
                    } else {
                        currentCursorPosition++;
                        if (currentCursorPosition == dashIndex && serialType == SerialLength.LONG ||
                                currentCursorPosition == secondDashIndex) {
                            currentCursorPosition++;
                        }
                    }
                }
                // Then the cursor advances to the first hint slot at or after that position, which
                // is the next place to type; it stops at serialLength or at the end of the text.
                while (!TextUtils.isEmpty(inputText) &&
                        currentCursorPosition < serialLength &&
                        currentCursorPosition > -1 && currentCursorPosition < inputText.length() &&
                        inputText.charAt(currentCursorPosition) != hintSymbol.charAt(0)) {
                    currentCursorPosition++;
                }
                if (inputText.isEmpty()) {
                    currentCursorPosition = 0;
                }
                // setSelection runs only for an index inside the text, so when no hint slot
                // remains the selection isn't changed here.
                if ((currentCursorPosition) > -1 && currentCursorPosition < inputText.length()) {
                    serialInput.setSelection(currentCursorPosition);
                }
                // For LONG the listener hears nothing until the cursor is past the first dash, and
                // then it gets the text after that dash; for SHORT it gets the whole text, dashes
                // and hint symbols included.
                if (changeListener != null) {
                    if (serialType == SerialLength.LONG) {
                        if (currentCursorPosition < dashIndex + 1) {
                            return;
                        }
                        inputText = inputText.substring(dashIndex + 1);
                    }
                    changeListener.onSerialChanged(inputText);
                }
            }
        };
        if (isEnabled) {
            serialInput.addTextChangedListener(textWatcher);
        }
        typedArray.recycle();
    }

    /**
     * The checks run in order: empty, any hint symbol left, length other than serialLength, then
     * the checksum. Each failure shows a translated error and returns false, so only the first
     * failing check is reported.
     */
    public boolean validateSerial() {
        String input = serialInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
            setAndShowError(TranslationManager.getInstance()
                    .translate("API_MyEvneLio_SignUp_Validation_Blank_Field__MAX_100"));
            return false;
        }
        if (input.contains(hintSymbol)) {
            setAndShowError(TranslationManager.getInstance()
                    .translate("API_MyEvneLio_SignUp_Validation_Serial_Number__MAX_100"));
            return false;
        }
        if (input.length() != serialLength) {
            setAndShowError(TranslationManager.getInstance()
                    .translate("API_MyEvneLio_SignUp_Validation_Serial_Number__MAX_100"));
            return false;
        }
        if (!isChecksumValid()) {
            setAndShowError(TranslationManager.getInstance()
                    .translate("API_MyEvneLio_SignUp_Validation_Serial_Number__MAX_100"));
            return false;
        }
        return true;
    }

    /**
     * Applies an edit that added characters: replaces the changed position,
     * or formats the whole input when there were no characters before.
     */
    private void moveCursorAfterEdit(int start, int before) {
        // A field that already has filled slots keeps its length. The added character, found by
        // comparing character counts, is written over the slot at start, or at index before when
        // start is 0. With "12XXX-XXXXXXXXX-XX" and '3' typed at index 2, index 2 becomes '3' and
        // the cursor then steps forward.
        if (previousDigitCount != 0 && before < serialLength && start < serialLength) {
            replaceCharAt(start == 0 ? before : start, findDifferingChar(previousText,
                    currentText));
        } else {
            // Otherwise (an all-hint template, or an edit at or past serialLength) no cursor step
            // is taken, and text without dashes gets them first.
            lastEditWasInsert = null;
            if (!currentText.toString().contains("-")) {
                formatDashes();
            }
            // With no filled slots before, the new text is shown, as for a pasted serial;
            // otherwise the old text is shown again and the edit is dropped.
            setTintText(previousDigitCount == 0 ? currentText : previousText);
        }
    }

    /***
     * Puts hint characters back over a removed range.
     *
     * @return true if we need to apply the change and exit this function
     */
    private boolean handleSingleCharEdit(int start, int before, int count) {
        // These cases are left to later steps: an insert at index 0, any edit that added
        // characters, one character removed at a dash position, and one character removed at index
        // 0.
        if (start == 0 && before == 0 || count != 0
                || (start == secondDashIndex && before == 1) ||
                (start == dashIndex && before == 1 && serialType == SerialLength.LONG)) {
            return false;
        } else if (start == 0 && before == 1) {
            return false;
        }
        // For any other removal, the removed positions start to start + before - 1 of the old text
        // get hint symbols back (dashes at dash positions), so the length stays fixed; deleting
        // index 3 of "1234X-..." gives "123XX-...".
        lastEditWasInsert = null;
        fillHintRange(previousText, start, (start + before) - 1);
        setTintText(previousText);
        serialInput.addTextChangedListener(textWatcher);
        return true;
    }

    /**
     * For each index from startIndex to endRemoveIndex this writes the hint symbol, or '-' at
     * secondDashIndex and (for LONG) at dashIndex. A range that fits inside the text is
     * overwritten in place; otherwise one character is appended per index. formatDashes appends
     * indices 9 to 17 to a nine-character LONG text, which makes eighteen characters with the dash
     * at 15.
     */
    private void fillHintRange(StringBuilder text, int startIndex, int endRemoveIndex) {
        if (startIndex > -1 && endRemoveIndex < text.length()) {
            for (int i = startIndex; i <= endRemoveIndex; i++) {
                text.setCharAt(i,
                        i != secondDashIndex && (i != dashIndex || serialType != SerialLength.LONG) ?
                                hintSymbol.charAt(0) : '-');
            }
        } else {
            for (int i = startIndex; i <= endRemoveIndex; i++) {
                text.append(i != secondDashIndex && (i != dashIndex || serialType != SerialLength.LONG) ?
                        hintSymbol.charAt(0) : '-');
            }
        }
    }

    /**
     * Handles the first character typed into an input that held only hints.
     */
    private boolean handleFirstCharInput(CharSequence s) {
        // This runs only for the very first character: one filled slot now and none before. The
        // old text (the full hint when the field was empty) is copied and its index 0 gets the
        // first character of the new text. Typing '7' into an empty LONG field shows
        // "7XXXX-XXXXXXXXX-XX", and the cursor then steps to index 1.
        if (countDigits(currentText) == 1 && countDigits(previousText) == 0) {
            lastEditWasInsert = false;
            char firstChar = s.charAt(0);
            currentText = new StringBuilder(previousText.toString());
            currentText.setCharAt(0, firstChar);
            setTintText(currentText);
            serialInput.addTextChangedListener(textWatcher);
            return true;
        }
        return false;
    }

    /**
     * Puts the hint symbol back before the given cursor position,
     * also before a dash that follows it.
     */
    private void fillBeforeCursor(int cursorPosition) {
        // lastEditWasInsert is set to true so afterTextChanged steps the cursor back. The slot
        // just before the position is reset unless it is a dash; when that slot is the first dash
        // (LONG) or the second dash, the slot before the dash is reset, so position 16 on LONG
        // resets index 14.
        lastEditWasInsert = true;
        if ((cursorPosition - 1) < serialLength && previousText.charAt(cursorPosition - 1) != '-') {
            previousText.setCharAt(cursorPosition - 1, hintSymbol.charAt(0));
        }
        if (cursorPosition == dashIndex + 1 && serialType == SerialLength.LONG) {
            previousText.setCharAt(cursorPosition - 2, hintSymbol.charAt(0));
        }
        if (cursorPosition == (secondDashIndex + 1)) {
            previousText.setCharAt(cursorPosition - 2, hintSymbol.charAt(0));
        }
        setTintText(previousText);
    }

    /**
     * One slot of the old text is overwritten and the length stays fixed; false makes
     * afterTextChanged step the cursor forward.
     */
    private void replaceCharAt(int cursorPosition, Character nextChar) {
        lastEditWasInsert = false;
        previousText.setCharAt(cursorPosition, nextChar);
        setTintText(previousText);
    }

    /**
     * Called from onTextChanged() when no characters were added.
     */
    private void restoreOrMoveCursor(int start, int before) {
        // When the filled-slot count is unchanged and either the text matches ignoring case or no
        // non-hint character changed count (as when a dash was removed), the old text is shown
        // again as it was.
        if (previousDigitCount == currentDigitCount && (previousText.toString().equalsIgnoreCase(currentText.toString()) ||
                isHintCharResult())) {
            lastEditWasInsert = null;
            setTintText(previousText);
        } else {
            // Otherwise a filled slot was lost, and fillBeforeCursor resets the slot before a
            // derived position. Deleting index 0 (start 0, before 1) gives position 1, so index 0
            // gets the hint back.
            before = start == secondDashIndex ? secondDashIndex + 1 : before;
            start = start == dashIndex && serialType == SerialLength.LONG ? dashIndex + 1 : before;
            fillBeforeCursor(start);
        }
    }

    private boolean isHintCharResult() {
        // findDifferingChar falls back to the hint symbol, so this is true when no non-hint
        // character changed count.
        return findDifferingChar(previousText, currentText) == hintSymbol.charAt(0);
    }

    /**
     * Counts every character that is neither the hint symbol nor '-', letters included, so
     * "12XXX-XXXXXXXXX-XX" gives 2.
     */
    private int countDigits(StringBuilder text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != hintSymbol.charAt(0) && text.charAt(i) != '-') {
                count++;
            }
        }
        return count;
    }

    /**
     * A count per character is built for both texts, skipping dashes. The map with more distinct
     * characters (the new text's on a tie) is walked, and the first non-hint character that is
     * missing from the other map or has a different count is returned. Old {1:1, 2:1, X:14} and
     * new {1:1, 2:1, 3:1, X:14} give '3'. If no such character is found, the hint symbol is
     * returned.
     */
    private Character findDifferingChar(StringBuilder prevTranslation, StringBuilder newTranslation) {
        HashMap<Character, Integer> prevData = new HashMap<>();
        HashMap<Character, Integer> currData = new HashMap<>();
        for (int i = 0; i < prevTranslation.length(); i++) {
            if (prevTranslation.charAt(i) == '-') {
                continue;
            }
            Integer count = prevData.get(prevTranslation.charAt(i));
            if (count == null) {
                prevData.put(prevTranslation.charAt(i), 1);
            } else {
                prevData.put(prevTranslation.charAt(i), count + 1);
            }
        }
        for (int i = 0; i < newTranslation.length(); i++) {
            if (newTranslation.charAt(i) == '-') {
                continue;
            }
            Integer count = currData.get(newTranslation.charAt(i));
            if (count == null) {
                currData.put(newTranslation.charAt(i), 1);
            } else {
                currData.put(newTranslation.charAt(i), count + 1);
            }
        }
        Set<Map.Entry<Character, Integer>> entry = null;
        HashMap<Character, Integer> data2 = null;
        if (prevData.size() > currData.size()) {
            entry = prevData.entrySet();
            data2 = currData;
        } else {
            entry = currData.entrySet();
            data2 = prevData;
        }
        Character differentChar = null;
        for (Map.Entry<Character, Integer> entity : entry) {
            if (data2.get(entity.getKey()) == null) {
                if (entity.getKey() != hintSymbol.charAt(0)) {
                    differentChar = entity.getKey();
                    break;
                }
            } else {
                if (!data2.get(entity.getKey()).equals(entity.getValue())) {
                    if (entity.getKey() != hintSymbol.charAt(0)) {
                        differentChar = entity.getKey();
                        break;
                    }
                }
            }
        }
        return differentChar != null ? differentChar : hintSymbol.charAt(0);
    }

    /**
     * Only LONG text is changed. Text of at least 15 characters gets dashes before its index 5 and
     * index 14, so "1234567890123456" becomes "12345-678901234-56". Text of 5 to 14 characters
     * gets the first dash and hints for the missing slots, and shorter text is left alone.
     */
    private void formatDashes() {
        String newText = currentText.toString();
        if (serialType == SerialLength.LONG) {
            if (newText.length() >= secondDashIndex) {
                newText = newText.substring(0, dashIndex) + "-" + newText.substring(dashIndex,
                        secondDashIndex - 1) + "-" + newText.substring(secondDashIndex - 1);
            } else {
                StringBuilder newtext = new StringBuilder();
                if (newText.length() >= dashIndex) {
                    newtext.append(newText.substring(0, dashIndex));
                    newtext.append("-");
                    newtext.append(newText.substring(dashIndex));
                    fillHintRange(newtext, newText.length() + 1, serialLength - 1);
                    newText = newtext.toString();
                }
            }
            currentText = new StringBuilder(newText);
        }
    }

    private void initLengths() {
        switch (serialType) {
            case SHORT:
                serialLength = 11;
                break;
            case LONG:
                serialLength = 18;
                break;
        }
        // This leaves two characters after the second dash, which isChecksumValid reads as the
        // checksum.
        secondDashIndex = serialLength - 3;
    }

    /**
     * build a hint of serialLength chars made of hintSymbol and dashes
     */
    private void buildHintText() {
        // With "X" this gives "XXXXXXXX-XX" for SHORT and "XXXXX-XXXXXXXXX-XX" for LONG.
        String hint = "";
        for (int i = 0; i < serialLength; i++) {
            if (i == dashIndex && serialType == SerialLength.LONG) {
                hint = hint.concat("-");
            } else if (i == secondDashIndex) {
                hint = hint.concat("-");
            } else {
                hint = hint.concat(hintSymbol);
            }
        }
        setSerialHint(hint);
    }

    public void applyLengthFilter() {
        // The template is always full length, so the extra character lets a typed character be
        // inserted before the watcher writes it back into a slot; a limit of serialLength would
        // reject every keystroke into a full template.
        serialInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(serialLength + 1)});
    }

    public void clearSerial() {
        // The watcher's empty-text path keeps it attached, so the next edit starts again from the
        // hint.
        serialInput.setText(null);
    }

    /**
     * repeat last checksum code calculation<br>
     * and compare to the given checksum (base16) at the last 2 chars
     */
    private boolean isChecksumValid() {
        // The eight characters at indices serialLength - 11 to serialLength - 4 (0-7 for SHORT,
        // 7-14 for LONG) get a leading "0" and a checksum is computed over them. That is compared
        // with the last two characters read as hex, so SHORT "12345678-AB" compares the checksum
        // of "012345678" with 0xAB = 171. Any substring or parse exception counts as invalid.
        String inputText = serialInput.getText().toString();
        if (!TextUtils.isEmpty(inputText) && !inputText.contains(hintSymbol)) {
            try {
                String serial =
                        "0" + serialInput.getText().toString().substring(serialLength - 11, serialLength - 3);
                int checksum = AndroidUiUtils.calculateChecksum(serial);
                long checksumToCompare =
                        Long.parseLong(inputText.substring(serialLength - 2), 16);
                return (int) checksumToCompare == checksum;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Showing clears the animator listener, so a pending hide's end callback can't hide the text
     * or reset the frame after it fades in. Hiding changes visibility and frame only once the 200
     * ms fade-out ends.
     */
    public void setErrorVisible(boolean isVisible) {
        if (isVisible) {
            inputWrapper.setBackgroundResource(DrawableIds.error_input_frame);
            errorText.setVisibility(VISIBLE);
            errorText.setAlpha(0);
            errorText.animate().alpha(1.0f).setDuration(200).setListener(null).start();
        } else {
            errorText.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    errorText.setVisibility(INVISIBLE);
                    inputWrapper.setBackgroundResource(DrawableIds.text_input_frame);
                }
            }).start();
        }
    }

    /**
     * Declaration order matters: the serial_length attribute picks a value by ordinal.
     */
    private enum SerialLength {
        SHORT, LONG
    }
}
