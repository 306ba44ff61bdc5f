package cn.evvetra.calculator2;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.evvetra.account.R;

/**
 * Passes the calculator's keys to Logic: a key's text is typed, del deletes one character, a long
 * press on del clears, and hardware digits, operators, Del and Enter do the same.
 */
class EventListener implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

    private Logic mHandler;

    void setHandler(Logic handler) {
        mHandler = handler;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.del) {
            mHandler.onDelete();
        } else if (view instanceof Button) {
            mHandler.insert(((Button) view).getText().toString());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.del) {
            mHandler.onClear();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                mHandler.onDelete();
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_EQUALS:
                mHandler.onEnter();
                return true;
        }
        char c = (char) keyEvent.getUnicodeChar();
        if (c != 0 && "0123456789.+-*/x".indexOf(c) >= 0) {
            mHandler.insert(String.valueOf(c));
            return true;
        }
        return false;
    }
}
