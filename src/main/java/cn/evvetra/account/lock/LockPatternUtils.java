package cn.evvetra.account.lock;

import java.util.List;

public class LockPatternUtils {

    /**
     * One digit a cell in drawing order, row * 3 + column: the top row left to right is "012".
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }
}
