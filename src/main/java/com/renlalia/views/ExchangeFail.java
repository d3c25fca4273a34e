/*
 * A dialog shown when an exchange fails. On create it inflates the failure layout and hides the
 * loading indicator. Once shown, it sizes itself to 85% of the default display's width and 70% of
 * its height. Its return button sends the stored result code back through the binder looked up by
 * package name, then finishes the owning context if it is a PayActivity.
 */
package com.renlalia.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.renlalia.activity.PayActivity;
import com.renlalia.lobby.bd.R;
import com.renlalia.model.DataManager;
import com.renlalia.service.BinderWorker;
import com.renlalia.utils.ToastUtil;

public class ExchangeFail extends Dialog{
    private Context owner;
    private Button returnButton;
    private int resultCode;

    /**
     * May be null, in which case the click handler skips the reply.
     */
    private BinderWorker stub;

    public ExchangeFail(Context context,int resultCode,String packageName) {
        super(context);
        this.resultCode = resultCode;
        this.owner = context;
        stub = DataManager.getInstance().getBinder(packageName);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //remove title
        final Context context = this.getContext();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.payfail);
        ToastUtil.hideLoading();
        returnButton = (Button)findViewById(R.id.failReturnButton);
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(null != stub){
                    // Replies with the result code given to the constructor, the tag "exchange"
                    // and an empty message.
                    stub.doReplyToClient(resultCode,
                            "exchange", "");
                }

                try {
                    // Owners of other types are left running; a failure while finishing is caught
                    // and printed so the click cannot crash.
                    if(owner instanceof PayActivity) {
                        ((PayActivity)owner).finish();
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        // Sizing happens on show, when the window already exists; for example, a 1080x1920 display
        // gives 918x1344.
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dlg) {
                final WindowManager.LayoutParams attribute = new WindowManager.LayoutParams();
                // Copying the current attributes means only width and height change.
                attribute.copyFrom(getWindow().getAttributes());

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                attribute.width = (int)(size.x * 0.85);
                attribute.height = (int)(size.y * 0.7);

                getWindow().setAttributes(attribute);
            }
        });
	}
}
