package com.obmevia.diary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class RegisterAvtivity extends Activity {

    Handler handler = new RegisterHandler(this);
    final void finishWithSuccess() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("registersuccess", true);
        setResult(RESULT_OK, returnIntent);
        RegisterAvtivity.this.finish();
    }
    private void setupListeners() {
        ImageButton backButton = (ImageButton)findViewById(R.id.rbackButton);
        backButton.setOnClickListener(new RegisterBackListener(this));
        TextView loginLink = (TextView)findViewById(R.id.gologinButton);
        loginLink.setOnClickListener(new RegisterLoginListener(this));
        Button submitButton = (Button)findViewById(R.id.sumiteButton);
        submitButton.setOnClickListener(new RegisterSubmitListener(this));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setupListeners();
    }
}
