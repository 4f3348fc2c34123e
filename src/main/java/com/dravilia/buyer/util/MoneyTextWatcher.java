/*
 * Limits an amount field to two decimal places and clears input that starts with a decimal point.
 * onTextChanged stores the new text and, from the first '.' after index 0, the allowed length.
 * afterTextChanged then trims the Editable using that stored state.
 */
package com.dravilia.buyer.util;

import android.text.Editable;
import android.text.TextWatcher;

public class MoneyTextWatcher implements TextWatcher
{
	private CharSequence text;

	private boolean hasMax = false;
	
	private int maxlen=0;

	private int selectionStart;

	private int selectionEnd;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		text = s;
		if (text.length() > 1)
		{
			for (int k = 1; k < text.length(); k++)
			{
				if (("" + text.charAt(k)).equals("."))
				{
					hasMax = true;
					// allow at most two digits after the decimal point
					maxlen = k + 3;
					return;
				} else
				{
					hasMax = false;
					continue;
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		selectionStart = 0;
		selectionEnd = text.toString().length();
		if (text.length() > 0)
		{
			if (("" + text.charAt(0)).equals("."))
			{
				editable.delete(selectionStart, selectionEnd);
			}

			if (hasMax && text.length() > maxlen)
			{
				editable.delete(maxlen, selectionEnd);
			}

		}
	}
}
