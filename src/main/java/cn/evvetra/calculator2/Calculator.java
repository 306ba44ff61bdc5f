/*
 * Activity that lets the user enter or compute a number and returns it to the caller as a string.
 * onCreate builds a Logic over the display and seeds it with optional starting text from the
 * intent. It then routes display keys, the delete long-press and pad clicks through one
 * EventListener, and wires the cancel and ok buttons. Ok returns the display text if it parses as
 * a number; otherwise it lets Logic process an enter and checks the text again. Cancel, and any
 * restore of saved state, finish with RESULT_CANCELED.
 */
package cn.evvetra.calculator2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.evvetra.account.ParentActivity;
import cn.evvetra.account.R;

public class Calculator extends ParentActivity {


    /**
     * Intent extra holding text that is inserted into the display at start.
     */
    public static final String INTENT_INIT_NUMBER = "intent_init_number";
    /**
     * Result extra holding the returned number string, which is empty when nothing valid remains
     * after evaluation.
     */
    public static final String CALCULATOR_RESULT = "calculator_result";
    private Logic mLogic;

    /**
     * Shared handler for display keys, the delete long-press and pad clicks forwarded by onClick.
     */
    EventListener mListener = new EventListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_calculator);

        showBackButton();


        CalculatorDisplay display = (CalculatorDisplay) findViewById(R.id.display);
        mLogic = new Logic(this, display);

        Intent intent = getIntent();
        if (intent != null) {
            String str = intent.getStringExtra(INTENT_INIT_NUMBER);
            if (str != null) {
                // Inserted before the listeners are attached.
                mLogic.insert(str);
            }
        }



        mListener.setHandler(mLogic);
        display.setOnKeyListener(mListener);

        // Each button is wired only if the layout contains it.
        View pad = findViewById(R.id.del);
        if (pad != null) {
            pad.setOnLongClickListener(mListener);
        }
        pad = findViewById(R.id.cancel);
        if (pad != null) {
            pad.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Calculator.this.setResult(RESULT_CANCELED);
                    Calculator.this.finish();

                }
            });
        }
        pad = findViewById(R.id.ok);
        if (pad != null) {
            pad.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        String text = mLogic.getText();
                        if (TextUtils.isEmpty(text)) {
                            Toast.makeText(Calculator.this.getApplicationContext(), R.string.is_invalid_value, Toast.LENGTH_LONG).show();
                        } else {
                            try {

                                // A leading Logic.MINUS is replaced by an ASCII '-' so that
                                // Double.valueOf can parse the text. The same rewrite is repeated
                                // after evaluation.
                                if (text.startsWith(String.valueOf(Logic.MINUS))) {
                                    text = "-" + text.substring(1);
                                }
                                // The parse only validates the text; the text itself is what gets
                                // returned.
                                Double.valueOf(text);
                            } catch (NumberFormatException e) {
                                // The text is not a plain number, so Logic processes an enter and
                                // the display is read and validated again. If the text is still
                                // empty or unparseable, the result becomes an empty string.
                                mLogic.onEnter();

                                text = mLogic.getText();
                                if (!TextUtils.isEmpty(text)) {
                                    try {

                                        if (text.startsWith(String.valueOf(Logic.MINUS))) {
                                            text = "-" + text.substring(1);
                                        }
                                        Double.valueOf(text);
                                    } catch (NumberFormatException nb) {
                                        text = "";
                                    }

                                }else {
                                    text = "";
                                }
                            }
                            // Reached with either a parseable text or an empty string, and both
                            // are returned with RESULT_OK.
                            Intent it = new Intent();
                            it.putExtra(CALCULATOR_RESULT, text);
                            Calculator.this.setResult(RESULT_OK, it);
                            Calculator.this.finish();
                        }

                    } catch (Exception e) {
                        // Any other failure during this handling shows the invalid-value message
                        // and keeps the activity open.
                        Toast.makeText(Calculator.this.getApplicationContext(), R.string.is_invalid_value, Toast.LENGTH_LONG).show();
                    }

                }
            });
        }

    }


    /**
     * Restoring saved state ends the activity as cancelled instead of rebuilding the calculator.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Forwards pad clicks to the shared listener.
     */
    public void onClick(View v) {
        mListener.onClick(v);
    }


}
