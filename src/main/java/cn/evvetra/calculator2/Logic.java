package cn.evvetra.calculator2;

import android.content.Context;

import cn.evvetra.account.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

/**
 * Holds the expression on the display and evaluates it: + and \u2212 after \u00d7 and \u00f7, left
 * to right, with a leading minus allowed. A negative result shows with the minus sign U+2212.
 */
class Logic {

    static final char MINUS = '\u2212';
    private static final String OPERATORS = "+" + MINUS + "\u00d7\u00f7";

    private final Context context;
    private final CalculatorDisplay display;

    Logic(Context context, CalculatorDisplay display) {
        this.context = context;
        this.display = display;
    }

    /**
     * Appends typed text; the ASCII forms - x * / are shown as the calculator's signs.
     */
    void insert(String delta) {
        String text = delta.replace('-', MINUS).replace('x', '\u00d7').replace('*', '\u00d7').replace('/', '\u00f7');
        display.setText(getText() + text);
    }

    String getText() {
        return display.getText().toString();
    }

    void onDelete() {
        String text = getText();
        if (text.length() > 0) {
            display.setText(text.substring(0, text.length() - 1));
        }
    }

    void onClear() {
        display.setText("");
    }

    /**
     * Replaces the expression by its value, or by the invalid-value text when it has none.
     */
    void onEnter() {
        try {
            BigDecimal result = evaluate(getText());
            String plain = result.stripTrailingZeros().toPlainString();
            display.setText(plain.startsWith("-") ? MINUS + plain.substring(1) : plain);
        } catch (RuntimeException e) {
            display.setText(context.getString(R.string.is_invalid_value));
        }
    }

    private static BigDecimal evaluate(String expression) {
        ArrayList<BigDecimal> terms = new ArrayList<BigDecimal>();
        ArrayList<Character> operators = new ArrayList<Character>();
        int i = 0;
        int length = expression.length();
        while (i < length) {
            int start = i;
            if (i == 0 && expression.charAt(0) == MINUS) {
                i++;
            }
            while (i < length && OPERATORS.indexOf(expression.charAt(i)) < 0) {
                i++;
            }
            terms.add(new BigDecimal(expression.substring(start, i).replace(MINUS, '-')));
            if (i < length) {
                operators.add(expression.charAt(i++));
                if (i == length) {
                    throw new NumberFormatException("ends with an operator");
                }
            }
        }
        // Multiplication and division first, folding each into the term before it.
        for (int k = 0; k < operators.size(); ) {
            char op = operators.get(k);
            if (op == '\u00d7' || op == '\u00f7') {
                BigDecimal left = terms.get(k), right = terms.remove(k + 1);
                terms.set(k, op == '\u00d7' ? left.multiply(right) : left.divide(right, MathContext.DECIMAL64));
                operators.remove(k);
            } else {
                k++;
            }
        }
        BigDecimal result = terms.get(0);
        for (int k = 0; k < operators.size(); k++) {
            result = operators.get(k) == '+' ? result.add(terms.get(k + 1)) : result.subtract(terms.get(k + 1));
        }
        return result;
    }
}
