/*
 * Shows an array of language names as single TextView rows. The row at the selected position gets
 * a solid pressed color, and every other row gets a selector drawable. The selection starts from
 * the constructor argument and changes through setSelectedItemPosition, which redraws the list.
 * getDropDownView reuses getView, so spinner drop-down rows look the same as the closed view.
 */
package com.teltario.dictionary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class LanguagesAdapter extends ArrayAdapter<CharSequence> {
	private int mPressedColor = 0;
	private int mTextViewResourceId;
	private int mSelectedItemPos = 0;
	private LayoutInflater mInflater;
	private CharSequence[] mLanguages;
	private Context mContext = null;
	
    public LanguagesAdapter(Context context, int textViewResourceId, LayoutInflater inflater, 
    		CharSequence[] languages, int selection) {
        super(context, textViewResourceId, languages);
        this.mContext=context;
        this.mTextViewResourceId=textViewResourceId;
        this.mInflater = inflater;
        this.mLanguages = languages;
        this.mSelectedItemPos = selection;
        // Resolved once here, so getView can paint the selected row without a resource lookup on
        // each call.
        this.mPressedColor = 
        	context.getResources().getColor(R.color.list_press);
    }
    
    public void setSelectedItemPosition(int pos) {
    	mSelectedItemPos = pos;
    	notifyDataSetChanged();
    }
    
    public int getSelectedItemPosition() {
    	return mSelectedItemPos;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) 
            convertView = mInflater.inflate(mTextViewResourceId, parent, false);
        
        // Both branches set the background because recycled views keep their old look. For
        // example, a view once painted for position 2 and reused for position 5 would otherwise
        // stay highlighted.
        if (mSelectedItemPos == position) {
        	convertView.setBackgroundColor(mPressedColor);
        } else {
        	convertView.setBackgroundDrawable(
        			mContext.getResources().getDrawable(R.drawable.list_bg_selector));
        }
        ((TextView)convertView).setText(mLanguages[position]);
        return convertView;
    }
    
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
