/*
 * Update prompt dialog that shows release notes with ignore and update-now buttons, using a tablet
 * or phone layout chosen from the device. BaseDialog's constructor finds the views and binds the
 * listeners before create calls setInfo, so the text and button visibility can be set right away.
 * Either button reports to the optional listener and then closes the dialog. The back key and
 * outside touches cannot cancel it.
 */
package com.dratavia.appupdate.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dratavia.appupdate.R;
import com.dratavia.kidreading.basic.utils.DeviceUtils;

/**
 * 更新对话框
 */
public class AppUpdateDialog extends BaseDialog implements View.OnClickListener {
    private TextView infoText;
    private TextView ignoreButton;
    private TextView updateButton;


    /**
     * Optional; clicks still dismiss the dialog when it is null.
     */
    private UpdateActionListener listener;

    private AppUpdateDialog(Context context) {
        super(context, DeviceUtils.isPad(context) ? R.layout.update_dialog_app_pad : R.layout.update_dialog_app_phone);

    }

    /**
     * A forceUpdate of 1 hides the ignore button and leaves update as the only choice; any other
     * value shows it.
     */
    public static AppUpdateDialog create(Context context, int forceUpdate, String updateContent) {
        AppUpdateDialog dialog = new AppUpdateDialog(context);
        dialog.setInfo(forceUpdate, updateContent);
        return dialog;
    }

    @Override
    protected void initViews() {
        infoText = findViewById(R.id.tv_update_info);
        ignoreButton = findViewById(R.id.btn_ignore);
        updateButton = findViewById(R.id.btn_updatenow);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ignore) {
            if (listener != null) {
                listener.onIgnore();
            }
            dismiss();

        } else if (id == R.id.btn_updatenow) {
            if (listener != null) {
                listener.onUpdateNow();
            }
            dismiss();

        }


    }

    @Override
    protected void bindListeners() {
        ignoreButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        // BaseDialog calls bindListeners after its own setCanceledOnTouchOutside(true), so these
        // settings override that default.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    private void updateContent(int forceUpdate, String updateContent) {

        // Null content is shown as empty text.
        infoText.setText(android.text.TextUtils.isEmpty(updateContent) ? "" : updateContent);
        ignoreButton.setVisibility(forceUpdate == 1? View.GONE : View.VISIBLE);

    }


    public AppUpdateDialog setInfo(int forceUpdate, String updateContent) {
        updateContent(forceUpdate, updateContent);
        return this;
    }


    public interface UpdateActionListener {
        void onIgnore();
        void onUpdateNow();
    }

    public void setListener(UpdateActionListener  listener) {
        this.listener = listener;
    }
}
