/*
 * Wraps a title, an edit field and a clear button from an inflated layout into one row, with hint
 * and title optionally taken from XML attributes. The clear button shows only while the field has
 * focus and holds text, and tapping it empties the field. A mode chosen through the
 * chooseInputType methods decides how text is handled. Modes 1 and 2 insert spaces into digit
 * strings as the user types, and getText strips them again. Mode 3 masks input and deletes every
 * character that is not an ASCII letter or digit, while the focus listener and the text watcher
 * share the focus flag and the mode.
 */
package com.dravilia.buyer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilia.buyer.R;
import com.dravilia.buyer.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClearableEditText extends LinearLayout {
    public TextView titleView;
    public EditText editTextView;
    private View clearView;
    /**
     * Input mode: 0 plain text, 1 grouping chosen by the leading digits, 2 groups of four, 3
     * password; only the chooseInputType methods change it, and setText, getText and the text
     * watcher all branch on it.
     */
    private int type = 0;
    /**
     * Copy of the latest text seen by onTextChanged; in this class it is only written and logged.
     */
    private String strValue = "";
    /**
     * Mirror of the edit field's focus, kept by the focus listener because the text watcher gets
     * no focus information of its own.
     */
    private boolean isHasFocus = false;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot true makes the inflated children children of this layout, so the
        // findViewById calls below resolve against them.
        LayoutInflater.from(getContext()).inflate(R.layout.clearable_edit_text, this, true);

        int padding = getResources().getDimensionPixelSize(R.dimen.clearable_edit_text_padding);
        setPadding(padding, padding, padding, padding);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.clearable_edit_text_height));
        setLayoutParams(layoutParams);

        editTextView = findViewById(R.id.edit_text);
        titleView = findViewById(R.id.title);

        clearView = findViewById(R.id.clear);

        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the text watcher, which then hides this button because
                // the length is zero.
                editTextView.setText("");
            }
        });

        // Both listeners are attached only after the child views are looked up, because their
        // callbacks use editTextView and clearView.
        addFocusChangeListener();
        addTextChangedListener();

        // The array is recycled only after both values are read; an empty or missing attribute
        // leaves the layout's own hint or title in place.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditText);

        CharSequence hint = a.getText(R.styleable.ClearableEditText_hintText);
        CharSequence title = a.getText(R.styleable.ClearableEditText_titleText);

        a.recycle();

        if (!TextUtils.isEmpty(hint)) {
            editTextView.setHint(hint);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Types 0 and 3 pass the string unchanged, while types 1 and 2 go through the Utils formatters
     * first; in every case setText then runs the text watcher below on the new text.
     */
    public void setText(String strText) {
        String stringText = null;
        switch (type) {
            case 0:
                stringText = strText;
                break;
            case 1:
                stringText = Utils.numberFormatEdit(strText);
                break;
            case 2:
                stringText = Utils.cardNumberFormatEdit(strText);
                break;
            case 3:
                stringText = strText;
                break;
            default:
                break;
        }

        editTextView.setText(stringText);
    }

    public void chooseInputType_Normal() {
        editTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        type = 0;
    }

    /**
     * Both digit modes use the number keyboard; their grouping differs only in the text watcher
     * and in setText.
     */
    public void chooseInputType_CallNumber() {
        editTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        type = 1;
    }

    public void chooseInputType_CardNumber() {
        editTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        type = 2;
    }

    /**
     * The password variation masks the characters, and afterTextChanged additionally drops
     * anything outside ASCII letters and digits while type is 3.
     */
    public void chooseInputType_Password(){
        editTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        type = 3;
    }

    /**
     * Modes 1 and 2 return the digits without the grouping spaces, e.g. "138 1234 5678" gives
     * "13812345678"; other modes return the text as shown.
     */
    public String getText() {
        String rt = editTextView.getText().toString();
        return type == 1 || type == 2 ? rt.replaceAll(" ", "") : rt;
    }

    @Override
    public void setFocusable(boolean focusable) {
        editTextView.setFocusable(focusable);
    }

    /**
     * The focus listener and text watcher still set the clear button to VISIBLE or INVISIBLE
     * later, so it can reappear once the field gains focus with text in it.
     */
    public void displayRight() {
        // The clear button gives up its space to the right-aligned text.
        clearView.setVisibility(GONE);
        editTextView.setGravity(Gravity.RIGHT);
    }

    public void setHint(String hint) {
        editTextView.setHint(hint);
    }

    /**
     * On gaining focus the clear button is shown only if there is text; on losing focus it becomes
     * INVISIBLE rather than GONE, so the field keeps its width.
     */
    private void addFocusChangeListener() {
        editTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (editTextView.getText().toString().length() != 0) {
                        clearView.setVisibility(VISIBLE);
                    }
                    isHasFocus = true;
                } else {
                    clearView.setVisibility(INVISIBLE);
                    isHasFocus = false;
                }
            }
        });
    }

    private void addTextChangedListener() {
        editTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button is visible exactly when the field is non-empty and focused.
                if (editTextView.getText().toString().length() == 0 || !isHasFocus) {
                    clearView.setVisibility(INVISIBLE);
                } else {
                    clearView.setVisibility(VISIBLE);
                }

                Log.i("ClearableEditText", "onTextChanged");
                strValue = s.toString();
                Log.i("ClearableEditText", "----1---" + strValue.length());

                String editText = s.toString();
                int strLength = editText.length();

                // Reformatting starts only at four characters and only in modes 1 and 2; mode 3
                // reaches the default branch and is left to afterTextChanged.
                if (strLength >= 4 && type != 0) {
                    switch (type) {
                        case 1:
                            // A leading "1" groups as 3-4-4: at length 4 "1381" becomes "138 1",
                            // and at length 9 "138 12345" becomes "138 1234 5".
                            if (isMobileNO(editText.substring(0, 1))) {
                                if (strLength == 4) {
                                    // When the character at the split position is already a space,
                                    // as after backspacing "138 1" to "138 ", that space is
                                    // removed too, so the separator goes with the deleted digit.
                                    if (editText.substring(3).equals(new String(" "))) {
                                        editText = editText.substring(0, 3);
                                        // setText moves the cursor, so it is put back at the end
                                        // of the rewritten text.
                                        editTextView.setText(editText);
                                        editTextView.setSelection(editText.length());// 设置当前焦点
                                    } else {
                                        editText = editText.substring(0, 3) + " " + editText.substring(3);
                                        // setText runs this watcher again with "138 1"; length 5
                                        // hits no trigger, just as a trimmed "138" falls below
                                        // four, so the nested call changes nothing and the
                                        // recursion ends there.
                                        editTextView.setText(editText);
                                        editTextView.setSelection(editText.length());// 设置当前焦点
                                    }

                                } else if (strLength == 9) {
                                    if (editText.substring(8).equals(new String(" "))) {
                                        editText = editText.substring(0, 8);
                                        editTextView.setText(editText);
                                        editTextView.setSelection(editText.length());// 设置当前焦点
                                    } else {
                                        editText = editText.substring(0, 8) + " " + editText.substring(8);
                                        editTextView.setText(editText);
                                        editTextView.setSelection(editText.length());// 设置当前焦点
                                    }
                                }
                            }

                            // The prefix tests cannot overlap: the first needs a leading "1", the
                            // three-digit list starts with "01", "02" or "852", and the four-digit
                            // pattern needs "0" then 3-9, so at most one block acts on a string.
                            if (isTelNO3(editText.substring(0, 3))) {
                                // A listed three-digit code gets one space after it, e.g. "0101"
                                // becomes "010 1"; no later split is made.
                                if (strLength == 4) {
                                    if (editText.substring(3).equals(new String(" "))) {
                                        editText = editText.substring(0, 3);
                                        editTextView.setText(editText);
                                        editTextView.setSelection(editText.length());// 设置当前焦点
                                    } else {
                                        editText = editText.substring(0, 3) + " " + editText.substring(3);
                                        editTextView.setText(editText);
                                        editTextView.setSelection(editText.length());// 设置当前焦点
                                    }
                                }
                            }

                            if (isTelNO4(editText.substring(0, 3))) {
                                // A four-character code gets one space after it, e.g. "03712"
                                // becomes "0371 2".
                                if (strLength == 5) {
                                    if (editText.substring(4).equals(new String(" "))) {
                                        editText = editText.substring(0, 4);
                                        editTextView.setText(editText);
                                        editTextView.setSelection(editText.length());// 设置当前焦点
                                    } else {
                                        editText = editText.substring(0, 4) + " " + editText.substring(4);
                                        editTextView.setText(editText);
                                        editTextView.setSelection(editText.length());// 设置当前焦点
                                    }
                                }
                            }
                            break;

                        case 2:
                            // A space goes after every four digits; lengths 5, 10, 15 and 20 are
                            // where a character follows a full group, e.g. "1234 56789" becomes
                            // "1234 5678 9".
                            if (strLength == 5) {
                                if (editText.substring(4).equals(new String(" "))) {
                                    editText = editText.substring(0, 4);
                                    editTextView.setText(editText);
                                    editTextView.setSelection(editText.length());// 设置当前焦点
                                } else {
                                    editText = editText.substring(0, 4) + " " + editText.substring(4);
                                    editTextView.setText(editText);
                                    editTextView.setSelection(editText.length());// 设置当前焦点
                                }
                            } else if (strLength == 10) {
                                if (editText.substring(9).equals(new String(" "))) {
                                    editText = editText.substring(0, 9);
                                    editTextView.setText(editText);
                                    editTextView.setSelection(editText.length());// 设置当前焦点
                                } else {
                                    editText = editText.substring(0, 9) + " " + editText.substring(9);
                                    editTextView.setText(editText);
                                    editTextView.setSelection(editText.length());// 设置当前焦点
                                }
                            } else if (strLength == 15) {
                                if (editText.substring(14).equals(new String(" "))) {
                                    editText = editText.substring(0, 14);
                                    editTextView.setText(editText);
                                    editTextView.setSelection(editText.length());// 设置当前焦点
                                } else {
                                    editText = editText.substring(0, 14) + " " + editText.substring(14);
                                    editTextView.setText(editText);
                                    editTextView.setSelection(editText.length());// 设置当前焦点
                                }
                            } else if (strLength == 20) {
                                if (editText.substring(19).equals(new String(" "))) {
                                    editText = editText.substring(0, 19);
                                    editTextView.setText(editText);
                                    editTextView.setSelection(editText.length());// 设置当前焦点
                                } else {
                                    editText = editText.substring(0, 19) + " " + editText.substring(19);
                                    editTextView.setText(editText);
                                    editTextView.setSelection(editText.length());// 设置当前焦点
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("ClearableEditText", "beforeTextChanged");
            }

            @Override
            public void afterTextChanged(Editable edit) {
                Log.i("ClearableEditText", "afterTextChanged");
                // In mode 3 every character outside ASCII 0-9, A-Z and a-z (codes 48-57, 65-90,
                // 97-122) is deleted in place, e.g. "ab#c" becomes "abc".
                if (type == 3) {
                    for (int i = 0; i < edit.toString().length(); i++) {
                        String getstr = edit.toString().substring(i, i + 1);
                        int getchar = getstr.toCharArray()[0];
                        if ((getchar < 48 || getchar > 57) && (getchar < 65 || getchar > 90) && (getchar < 97 || getchar > 122)) {
                            // Deleting from the Editable fires the watcher again, and the loop
                            // re-reads the string on each pass; i-- makes the next pass examine
                            // the character that shifted into the deleted slot.
                            edit.delete(i, i + 1);
                            i--;
                        }
                    }
                }
            }
        });
    }

    /**
     * matches() must cover the whole input, so this is true only for the single character "1"; the
     * caller passes just the first character.
     */
    private static boolean isMobileNO(String mobiles) {
        Pattern p =
                Pattern.compile("^1$");
        Matcher m = p.matcher(mobiles);

        return m.matches();
    }

    //判断是否含有三位数的座机号码
    private static boolean isTelNO3(String mobiles) {
        // The caller passes exactly three characters, and matches() accepts them only when they
        // equal one of the listed codes.
        Pattern p =
                Pattern.compile("^(010|021|022|023|024|025|026|027|028|029|852)");
        Matcher m = p.matcher(mobiles);

        return m.matches();
    }

    //判断是否含有四位数的座机号码
    private static boolean isTelNO4(String mobiles) {
        // Accepts three characters of the form "0", then 3-9, then 1-9, such as "037"; the caller
        // then splits after the fourth character.
        Pattern p =
                Pattern.compile("^(0[3-9][1-9])");
        Matcher m = p.matcher(mobiles);

        return m.matches();
    }

}
