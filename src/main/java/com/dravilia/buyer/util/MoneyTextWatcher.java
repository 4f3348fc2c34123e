package com.dravilia.buyer.util;

import android.text.Editable;
import android.text.TextWatcher;

public class MoneyTextWatcher implements TextWatcher
{
	private CharSequence temp;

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
		temp = s;
		if (temp.length() > 1)
		{
			// Scanning starts at index 1, so a leading '.' never sets a limit.
			for (int k = 1; k < temp.length(); k++)
			{
				if (("" + temp.charAt(k)).equals("."))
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
		selectionEnd = temp.toString().length();
		if (temp.length() > 0)
		{
			// A leading '.' clears the whole entry.
			if (("" + temp.charAt(0)).equals("."))
			{
				editable.delete(selectionStart, selectionEnd);
			}

			if (hasMax && temp.length() > maxlen)
			{
				editable.delete(maxlen, selectionEnd);
			}

		}
	}
}
