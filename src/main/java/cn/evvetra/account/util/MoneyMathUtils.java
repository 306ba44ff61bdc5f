package cn.evvetra.account.util;

/**
 * Money in hundredths, as TranslateValue computes it.
 */
public class MoneyMathUtils {

    public static double getMoneyDouble(long money) {
        return TranslateValue.getMoneyDouble(money);
    }

    public static String getMoneyString(long money) {
        return TranslateValue.getMoneyString(null, money);
    }
}
