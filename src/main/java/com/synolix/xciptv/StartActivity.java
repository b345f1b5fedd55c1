package com.synolix.xciptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.synolix.xciptv.database.AccountStore;
import com.synolix.xciptv.epg.EPGActivity;
import com.synolix.xciptv.util.Config;
import com.play.infinity.R;

/**
 * The app's start. With an account saved it opens the TV guide; on a fresh install it shows the
 * account form, whose button saves the account and opens the first content download over the guide.
 */
public class StartActivity extends Activity {

    AccountStore accountStore;
    EditText serverUrlText, usernameText, passwordText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountStore = new AccountStore(this);
        if (accountStore.getAccount(Config.activeAccountId) != null) {
            startActivity(new Intent(this, EPGActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_start);
        serverUrlText = (EditText) findViewById(R.id.edit_server_url);
        usernameText = (EditText) findViewById(R.id.edit_username);
        passwordText = (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.btn_save_account).setOnClickListener(new SaveAccountClickListener(this));
    }
}
