/*
 * Holds the header area of a setup step: a description, a content line, a spinner of network names
 * and a password input with a show/hide toggle. The host sets each part's visibility and text
 * through the enable and set methods, fills the spinner with setSpinnerArrayAdapter, and reads the
 * choice back through getSelectSSID or getSelectedIndex. mSelected_Index is shared state, with -1
 * meaning no choice; the spinner listener, clearSpinner and selectSpinnerBySSID all write it.
 * initialView fills every view field from onCreateView, so the other methods need the view created
 * first.
 */
package com.norvevia.app.fragments.wifisetup;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.govideo.govideo.R;

import java.util.ArrayList;

public class TitleFragment extends Fragment
{
    private static final String TAG = TitleFragment.class.getSimpleName();
    private static final boolean DEBUG = true;

    public interface Listener
    {
        void onTitleFragment_onClickShowPassword();
    }

    private Listener mListener = null;

    private TextView mDescriptionTv = null;
    private TextView mContentTv = null;
    private Spinner mWiFiSpinner = null;
    private EditText mInputEt = null;
    private TextWatcher mInputWatcher = null;
    private RelativeLayout mInputLayout = null;
    private View mShowPasswordBt = null;

    private ArrayAdapter<String> mSpinnerAdapter = null;
    /**
     * Position of the chosen spinner item, or -1 when nothing is chosen; getSelectSSID and
     * isSpinnerSelected both test for -1.
     */
    private int mSelected_Index = -1;

    public TitleFragment()
    {
    }

    public static TitleFragment newInstance(Listener tListener)
    {
        if (DEBUG) Log.d(TAG, "newInstance()");
        return new TitleFragment();
    }

    public static TitleFragment newInstance()
    {
        if (DEBUG) Log.d(TAG, "newInstance()");
        return new TitleFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        this.mListener = (Listener) context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (DEBUG) Log.d(TAG, "onCreateView()");

        View rootView = inflater.inflate(R.layout.fragment_wifisetup_title, container, false);

        initialView(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    private void initialView(View rootView)
    {
        if (DEBUG) Log.d(TAG, "initialView()");

        this.mDescriptionTv = (TextView)rootView.findViewById(R.id.wifisetup_title_DescriptionTv);
        this.mContentTv = (TextView)rootView.findViewById(R.id.wifisetup_title_ContentTv);

        this.mWiFiSpinner = (Spinner)rootView.findViewById(R.id.wifisetup_title_WiFiSp);

        this.mWiFiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

                // Records the user's pick; a call to setSelection from selectSpinnerBySSID also
                // ends here once the spinner reports it.
                mSelected_Index = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Keeps the index from pointing at an item that is no longer shown, for example
                // after the adapter is emptied or removed.
                mSelected_Index = -1;
            }
        });

        this.mInputEt = (EditText)rootView.findViewById(R.id.wifisetup_title_InputEt);
        this.mInputLayout = (RelativeLayout)rootView.findViewById(R.id.wifisetup_title_InputLayout);

        this.mShowPasswordBt = rootView.findViewById(R.id.wifisetup_title_ShowPassWordBt);
        this.mShowPasswordBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Swaps the input type before telling the host, so the host reads the new shown or
                // hidden state from the button's selected flag.
                updateInputType();

                mListener.onTitleFragment_onClickShowPassword();

            }
        });

    }

    public void enableDescription(boolean enable)
    {
        // GONE, not INVISIBLE, so a hidden part also gives up its layout space; the other enable
        // methods follow the same rule.
        if ( enable)
        {
            mDescriptionTv.setVisibility(View.VISIBLE);
        } else
        {
            mDescriptionTv.setVisibility(View.GONE);
        }
    }

    public void enableContent(boolean enable)
    {
        if (enable)
        {
            this.mContentTv.setVisibility(View.VISIBLE);
        } else
        {
            this.mContentTv.setVisibility(View.GONE);
        }
    }

    public void enableInput(boolean enable)
    {
        if (enable)
        {
            this.mInputLayout.setVisibility(View.VISIBLE);
        } else
        {
            this.mInputLayout.setVisibility(View.GONE);
        }
    }

    public void enableShowPasswordView(boolean enable)
    {
        if (enable)
        {
            this.mShowPasswordBt.setVisibility(View.VISIBLE);
        } else
        {
            this.mShowPasswordBt.setVisibility(View.GONE);
        }
    }

    public void enableWiFiSpinner(boolean enable)
    {
        if (enable)
        {
            this.mWiFiSpinner.setVisibility(View.VISIBLE);
        } else
        {
            this.mWiFiSpinner.setVisibility(View.GONE);
        }
    }

    public void setDescriptionText(String text)
    {
        this.mDescriptionTv.setText(text);
    }

    public void setContentText(String text)
    {
        this.mContentTv.setText(text);
    }

    public void setContentTextColor(int textColor)
    {
        // textColor is a color resource id that is resolved here, not a packed color value.
        this.mContentTv.setTextColor(getResources().getColor(textColor));
    }


    public void setSpinnerArrayAdapter(ArrayList<String> ssids)
    {
        // toArray builds a new array for the adapter, so later changes to the ssids list do not
        // reach the spinner.
        mSpinnerAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.list_wifi_info_items,
                ssids.toArray(new String[0]));
        mWiFiSpinner.setAdapter(mSpinnerAdapter);
    }

    public void clearSpinner()
    {
        if (mWiFiSpinner != null)
        {
            // A null adapter empties the spinner; the index is reset here directly rather than
            // waiting for a callback.
            mSpinnerAdapter = null;
            mWiFiSpinner.setAdapter(mSpinnerAdapter);
            mSelected_Index = -1;
        }
    }


    public int getSpinnerAdapterCount()
    {
        // Reports 0 when no adapter has been set, and again after clearSpinner.
        return (mSpinnerAdapter == null) ? 0 : mSpinnerAdapter.getCount();
    }

    public void selectSpinnerBySSID(String nowssid)
    {
        if (DEBUG) Log.d(TAG, "selectSpinnerBySSID nowssid = " + nowssid );

        // getPosition returns -1 for a name that is not in the list; an adapter must have been set
        // first.
        int selectedIndex = mSpinnerAdapter.getPosition(nowssid);
        mSelected_Index = selectedIndex;
        if (selectedIndex != -1)
        {
            mWiFiSpinner.setSelection(selectedIndex);

        } else if (!nowssid.isEmpty())
        {
            // A non-empty name missing from the list falls back to index 0, the first item,
            // without moving the spinner, while an empty name leaves -1. Example: with list [A,
            // B], nowssid "C" gives 0 and getSelectSSID returns A; nowssid "" gives -1 and an
            // empty result.
            mSelected_Index = 0;
        }

    }

    public String getSelectSSID()
    {
        // Returns an empty string rather than null when nothing is chosen.
        return (mSelected_Index != -1) ? mSpinnerAdapter.getItem(mSelected_Index) : "";
    }

    public int getSelectedIndex()
    {
        return this.mSelected_Index;
    }

    public boolean isSpinnerSelected()
    {
        if (DEBUG) Log.d(TAG, "isSpinnerSelected mSelected_Index = " + mSelected_Index);
        return mSelected_Index != -1;
    }

    public EditText getInput()
    {
        return mInputEt;
    }

    /**
     * Watches the input with this watcher in place of the one set before, so screens that set it
     * on every start keep a single watcher.
     */
    public void setInputWatcher(TextWatcher watcher)
    {
        // The first call has no earlier watcher to remove.
        if (mInputWatcher != null)
        {
            mInputEt.removeTextChangedListener(mInputWatcher);
        }
        mInputWatcher = watcher;
        mInputEt.addTextChangedListener(watcher);
    }

    private void updateInputType()
    {
        // The button's selected flag records whether the text is shown in the clear; this branch
        // flips the flag and the input type together so they stay in step. Example: an unselected
        // button switches to the visible-password type and becomes selected.
        if (!mShowPasswordBt.isSelected())
        {
            mInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//Show
            // Runs after setInputType so the cursor ends after the last character of the current
            // text.
            mInputEt.setSelection(mInputEt.getText().length());
            mShowPasswordBt.setSelected(true);
        } else
        {
            mInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//hide
            mInputEt.setSelection(mInputEt.getText().length());
            mShowPasswordBt.setSelected(false);
        }
    }

    public void setInputText(String inputText, boolean needSelect)
    {
        this.mInputEt.setText(inputText);
        if (needSelect)
        {
            // Selects the whole new text, so the next keystroke replaces it.
            mInputEt.setSelection(0, inputText.length());
        }

    }

    public String getInputText()
    {
        return this.mInputEt.getText().toString();
    }


}
