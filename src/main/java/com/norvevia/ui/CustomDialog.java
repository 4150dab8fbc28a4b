package com.norvevia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.MainApplication;
import com.norvevia.app.manager.ActivityLifecycleManager;

public class CustomDialog extends DialogFragment {

    /**
     * The Interface of The Dialog Observer.
     */
    public interface DialogObserver {

        /**
         * When push the positive button, it will be called.
         */
        void onPositiveButtonClick();

        /**
         * When push the negative button, it will be called.
         */
        void onNegativeButtonClick();

    }

    /**
     * Instantiates a new Custom dialog.
     */
    public CustomDialog() {

    }

    /**
     * The Arguments Bundle Key.
     */
    private static String contentTag = MainApplication.getInstance().getString(R.string.Content_Tag);
    /**
     * Bundle keys are read from string resources when the class is first loaded, so
     * MainApplication must already have an instance by then.
     */
    private static String positiveButtonNameTag = MainApplication.getInstance().getString(R.string.Positive_Button_Name_Tag);
    private static String negativeButtonNameTag = MainApplication.getInstance().getString(R.string.Negative_Button_Name_Tag);

    /**
     * Help to Create New Instance of The Custom Dialog
     *
     * @param activity           the start activity
     * @param content            the dialog displays info
     * @param positiveButtonName the positive button displays name
     * @param negativeButtonName the negative button displays name
     * @return the custom dialog
     */
    public static CustomDialog newInstance(Activity activity, String content, String positiveButtonName, String negativeButtonName) {
        CustomDialog customDialog = new CustomDialog();
        Bundle bundle = new Bundle();

        bundle.putString(contentTag, content);
        bundle.putString(positiveButtonNameTag, positiveButtonName);
        bundle.putString(negativeButtonNameTag, negativeButtonName);

        customDialog.setArguments(bundle);
        // Back press and outside touches do not close it; only the buttons do.
        customDialog.setCancelable(false);

        // The activity is kept in a field, not in the arguments Bundle. show() uses it to decide
        // whether to display.
        customDialog.setActivity(activity);

        return customDialog;
    }

    /**
     * Help to Create New Instance of The Custom Dialog
     *
     * @param activity                   the start activity
     * @param contentStringId            the dialog displays info
     * @param positiveButtonNameStringId the positive button displays name
     * @param negativeButtonNameStringId the negative button displays name
     * @return the custom dialog
     */
    public static CustomDialog newInstance(Activity activity, @StringRes int contentStringId,
                                           @StringRes int positiveButtonNameStringId,
                                           @StringRes int negativeButtonNameStringId) {

        CustomDialog customDialog = new CustomDialog();
        Bundle bundle = new Bundle();

        bundle.putString(contentTag, activity.getString(contentStringId));
        bundle.putString(positiveButtonNameTag, activity.getString(positiveButtonNameStringId));
        bundle.putString(negativeButtonNameTag, activity.getString(negativeButtonNameStringId));

        customDialog.setArguments(bundle);
        customDialog.setCancelable(false);

        customDialog.setActivity(activity);

        return customDialog;
    }

    /**
     * The Class Builder of The Custom Dialog
     */
    public static class Builder {

        private String mContent = "";
        /**
         * A null name leaves that button's text empty, so the button is hidden. The content
         * defaults to an empty string.
         */
        private String positiveButtonName = null;
        private String negativeButtonName = null;
        private final Activity mActivity;

        /**
         * Instantiates a new Builder.
         *
         * @param activity the activity
         */
        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        /**
         * Sets the dialog displays content.
         *
         * @param content the content
         */
        public void setContent(String content) {
            this.mContent = content;
        }

        /**
         * Sets the dialog displays by string id.
         *
         * @param stringId - the dialog displays info
         */
        public void setContent(@StringRes int stringId) {
            this.mContent = mActivity.getString(stringId);
        }

        /**
         * Sets the positive button displays name.
         *
         * @param name the positive button displays name
         */
        public void setPositiveButtonName(String name) {
            this.positiveButtonName = name;
        }


        /**
         * Sets the positive button displays by string id.
         *
         * @param name the positive button displays name
         */
        public void setPositiveButtonName(@StringRes int name) {
            this.positiveButtonName = mActivity.getString(name);
        }

        /**
         * Sets the negative button displays name.
         *
         * @param name the negative button displays name
         */
        public void setNegativeButtonName(String name) {
            this.negativeButtonName = name;
        }


        /**
         * Sets the negative button displays by string id.
         *
         * @param name the negative button displays name
         */
        public void setNegativeButtonName(@StringRes int name) {
            this.negativeButtonName = mActivity.getString(name);
        }

        /**
         * Build custom dialog.
         *
         * @return the custom dialog
         */
        public CustomDialog build() {
            CustomDialog customDialog = new CustomDialog();
            Bundle bundle = new Bundle();

            bundle.putString(contentTag, mContent);
            bundle.putString(positiveButtonNameTag, positiveButtonName);
            bundle.putString(negativeButtonNameTag, negativeButtonName);

            customDialog.setArguments(bundle);
            customDialog.setCancelable(false);
            customDialog.setActivity(mActivity);

            return customDialog;
        }
    }

    private Activity whoCalls;

    public void setActivity(Activity activity) {
        this.whoCalls = activity;
    }

    /**
     * The divider is shared by both buttons, so hiding either one removes it.
     */
    private void hideButton(Button button, FrameLayout interval) {
        button.setVisibility(View.GONE);
        interval.setVisibility(View.GONE);
    }

    /**
     * Set dialog observer, if have
     *
     * @param Observer the observer
     * @return the custom dialog
     */
    public CustomDialog setDialogObserver(DialogObserver Observer) {
        // The observer is held only in this field, not in the arguments Bundle.
        this.dialogObserver = Observer;
        return this;
    }

    private DialogObserver dialogObserver;
    /**
     * Content height is the screen height divided by this. For example, 1920 px gives 640 px.
     */
    private int shrinkScreenHeight = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_dialog_view, null);
        // A window feature must be requested before the dialog gets its content, which happens
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout contentView = (RelativeLayout) view.findViewById(R.id.custom_dialog_content_view);
        contentView.getLayoutParams().height = displayMetrics.heightPixels / shrinkScreenHeight;
        TextView dialogContent = (TextView) view.findViewById(R.id.custom_dialog_view_text);
        Button positiveButton = (Button) view.findViewById(R.id.custom_dialog_view_positive_button);
        Button negativeButton = (Button) view.findViewById(R.id.custom_dialog_view_negative_button);
        FrameLayout interval = (FrameLayout) view.findViewById(R.id.custom_dialog_view_interval);

        dialogContent.setText(getArguments().getString(contentTag));
        positiveButton.setText(getArguments().getString(positiveButtonNameTag));
        negativeButton.setText(getArguments().getString(negativeButtonNameTag));

        if (TextUtils.isEmpty(positiveButton.getText())) {
            hideButton(positiveButton, interval);
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the observer runs. Without an observer the button
                // only closes it.
                dismiss();
                if (dialogObserver != null) {
                    dialogObserver.onPositiveButtonClick();
                }
            }
        });

        if (TextUtils.isEmpty(negativeButton.getText())) {
            hideButton(negativeButton, interval);
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogObserver != null) {
                    dialogObserver.onNegativeButtonClick();
                }
            }
        });

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        ActivityLifecycleManager activityLifecycleManager = MainApplication.getActivityLifecycleManager();
        // When the calling activity is not in the foreground, the dialog is silently not shown,
        // and neither observer callback will ever fire.
        if (activityLifecycleManager.isForeground(whoCalls)) {
            super.show(manager, tag);
        }
    }
}
