/*
 * Update dialog shown over the main activity, with a progress bar out of 100, a percentage label
 * and a localized OK button whose clicks go to DialogClickListener mode 0. The public view fields
 * are filled only in onCreate, so they stay null until the dialog has been created.
 */
package app.web;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.common.LocaleStrings;
import app.update.UpdateHelper;

import com.kkzzsocg.gwhrb2566.qtzdfk.R;
import com.speed.client.CCMainActivity;

public final class UpdateDialog extends Dialog {

    public AppCompatButton updateButton;
    public UpdateHelper updateHelper;
    public ProgressBar progressBar;
    public TextView percentText;

    public UpdateDialog(CCMainActivity activity) {
        super(activity, R.style.DownLoadDialog);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_dialog);

        // 2 is SYSTEM_UI_FLAG_HIDE_NAVIGATION, hiding the navigation bar from the moment the
        // content is set.
        getWindow().getDecorView().setSystemUiVisibility(2);
        setCanceledOnTouchOutside(false);

        updateButton = (AppCompatButton) findViewById(R.id.bt_update);
        updateButton.setText(LocaleStrings.getInstance().getString("ok"));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);

        percentText = (TextView) findViewById(R.id.tv_pro_percentage);
        updateButton.setOnClickListener(new DialogClickListener(0, this));
    }

    @Override
    public final void show() {
        // 8 is FLAG_NOT_FOCUSABLE, set while showing so the dialog does not take focus and bring
        // back the system bars. 5894 combines immersive sticky, stable, fullscreen and
        // hide-navigation layout flags. Clearing the flag afterwards lets the dialog take input.
        getWindow().setFlags(8, 8);
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(5894);
        getWindow().clearFlags(8);
    }
}
