/*
 * Draws a line chart as a custom Android View: an optional centred title, a plot with a numeric y
 * axis and named x positions, and a wrapped legend below it. Callers set the x-axis names first,
 * then add one value series per line with its legend name and colour. Series whose length differs
 * from the name count are dropped. readyForDraw runs from onSizeChanged or reDraw; it splits the
 * content height between title, legend and plot, picks y bounds with caculateScale, and renders
 * the legend and plot into two cached bitmaps. onDraw only stacks the title text and those
 * bitmaps, while the running maxValue/minValue, the series lists and the shared coordinatesPaint
 * carry state between these steps.
 */
package cn.evvetra.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.evvetra.util.tools.AndroidUtil;

import java.util.ArrayList;

public class ChartLineView extends View
{

    /**
     * Gaps under the title and above the legend, passed through AndroidUtil.getNewDigitFromDpToPx
     * before use, as textSize is.
     */
    private int titlePaddingBottom = 5;
    private int legendPaddingTop = 5;
    /**
     * Legend swatch length, counted in widths of a "-" at the legend text size; the name text
     * starts after this many widths.
     */
    private int legendLineLength = 4;
    /**
     * Set in init; it is the stroke of the data lines, the radius of each point dot, and twice the
     * stroke of axes and ticks.
     */
    private float lineStroke = 0;
    /**
     * Base text size for axis labels and legend; the title uses this plus four.
     */
    private int textSize = 12;
    private int defaultColor = Color.parseColor("#9c9c9c");
    private String title = null;
    private String[] titles = null;
    /**
     * Indexed by series position in lineValues, so these fixed arrays of 20 hold at most 20
     * series; resetData allocates new ones.
     */
    private int[] lineColors = null;
    private String[] xScaleNames = null;
    private String[] legendNames = null;
    private ArrayList<double[]> lineValues = null;
    /**
     * Sentinels meaning no series yet; addValues stores each extreme truncated to int, and
     * readyForDraw and drawLineChart test for these values before scaling.
     */
    private int maxValue = Integer.MIN_VALUE;
    private int minValue = Integer.MAX_VALUE;
    /**
     * Y axis bounds and tick count chosen by caculateScale; scaleNum starts at 5, and with no data
     * drawLineChart sets the bounds to 0 and 100 but keeps the last scaleNum.
     */
    private int maxScale = 0;
    private int minScale = 0;
    private int scaleNum = 5;
    private Paint coordinatesPaint = null;
    private Paint chartPaint = null;
    /**
     * Rendered by readyForDraw and only copied onto the canvas in onDraw; each is recycled before
     * being rebuilt.
     */
    private Bitmap lineChart = null;
    private Bitmap legendChart = null;

    public ChartLineView(Context context)
    {
        super(context);
        init();
    }

    public ChartLineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ChartLineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors. chartPaint fills the point dots and strokes the series
     * lines in each series colour; coordinatesPaint draws axes, ticks and all text, with its text
     * size set again before each use.
     */
    private void init()
    {
        this.setFocusable(true);
        this.setDrawingCacheEnabled(true);
        this.setFocusableInTouchMode(true);
        lineStroke = AndroidUtil.getNewDigitFromDpToPx(getContext(), 3);
        lineValues = new ArrayList<double[]>(4);
        lineColors = new int[20];
        legendNames = new String[20];
        chartPaint = new Paint();
        chartPaint.setAntiAlias(true);
        chartPaint.setStyle(Paint.Style.FILL);
        chartPaint.setStrokeWidth(lineStroke);
        coordinatesPaint = new Paint();
        coordinatesPaint.setAntiAlias(true);
        coordinatesPaint.setColor(defaultColor);
        coordinatesPaint.setStrokeWidth(lineStroke / 2);
    }

    public void setTitlePaddingBottom(int titlePaddingBottom)
    {
        this.titlePaddingBottom = titlePaddingBottom;
    }

    public void setLegendPaddingTop(int legendPaddingTop)
    {
        this.legendPaddingTop = legendPaddingTop;
    }

    public void setTextSize(int textSize)
    {
        this.textSize = textSize;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * An empty array is ignored and the previous names kept; the name count fixes how many values
     * each later addValues call must supply.
     */
    public void setXScaleName(String[] xScaleNames)
    {
        if (xScaleNames.length > 0)
        {
            this.xScaleNames = xScaleNames;
        }
    }

    public void setCoordinatesColor(int color)
    {
        coordinatesPaint.setColor(color);
    }

    /**
     * Widens each float to double and delegates, so both overloads share the same length check.
     */
    public void addValues(float[] values, String legendName, int lineColor)
    {
        double[] doubleValues = new double[values.length];
        for (int i = 0; i < values.length; i++)
        {
            doubleValues[i] = values[i];
        }
        addValues(doubleValues, legendName, lineColor);
    }

    /**
     * A series is accepted only after setXScaleName and only when its length equals the name
     * count; otherwise the call does nothing. Nothing is redrawn until reDraw or a size change.
     */
    public void addValues(double[] values, String legendName, int lineColor)
    {
        if (xScaleNames != null && xScaleNames.length == values.length)
        {
            for (double tempValue : values)
            {
                // Compares the double with the stored int, then truncates: a series 3.7, -2.4
                // stores max 3 and min -2.
                if (maxValue < tempValue)
                {
                    maxValue = (int) tempValue;
                }
                if (minValue > tempValue)
                {
                    minValue = (int) tempValue;
                }
            }
            lineValues.add(values);
            // The new series index is size minus one, so the colour and name line up with the
            // series in lineValues.
            lineColors[lineValues.size() - 1] = lineColor;
            legendNames[lineValues.size() - 1] = legendName;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the bitmaps whenever the width changes; with the width unchanged, it rebuilds
        // only if neither side is zero.
        if (!(oldw == w && w * h == 0) || (w != oldw && h != oldh))
        {
            readyForDraw();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (getBackground() != null)
        {
            getBackground().draw(canvas);
        } else
        {
            canvas.drawColor(Color.WHITE);
        }
        // Stacks the pieces downward from the top padding: title rows, then the plot bitmap, then
        // the legend, each centred horizontally. The gaps match the ones readyForDraw subtracted
        // when sizing the plot.
        int topOffset = getPaddingTop();
        if (titles != null)
        {
            // Leaves coordinatesPaint at the title size; readyForDraw resets it before the legend
            // and plot are measured.
            coordinatesPaint.setTextSize(AndroidUtil.getNewDigitFromDpToPx(getContext(), textSize + 4));
            for (String s : titles)
            {
                // Subtracting the negative ascent puts the baseline one ascent below the row top.
                canvas.drawText(s, (getWidth() - coordinatesPaint.measureText(s)) / 2, topOffset - coordinatesPaint.ascent(),
                        coordinatesPaint);
                topOffset = (int) (topOffset + coordinatesPaint.descent() - coordinatesPaint.ascent());
            }
            topOffset += AndroidUtil.getNewDigitFromDpToPx(getContext(), titlePaddingBottom);
        }
        if (lineChart != null)
        {
            canvas.drawBitmap(lineChart, (getWidth() - lineChart.getWidth()) / 2, topOffset, null);
            topOffset += AndroidUtil.getNewDigitFromDpToPx(getContext(), legendPaddingTop) + lineChart.getHeight();
        }
        if (legendChart != null)
        {
            canvas.drawBitmap(legendChart, (getWidth() - legendChart.getWidth()) / 2, topOffset, null);
        }
    }

    public void reDraw()
    {
        // With no size yet it does nothing; the first onSizeChanged builds the bitmaps instead.
        if (getHeight() * getWidth() != 0)
        {
            readyForDraw();
            invalidate();
        }
    }

    /**
     * Clears data only; bitmaps and title stay until reDraw. Because xScaleNames becomes null,
     * setXScaleName must be called again before addValues accepts any series.
     */
    public void resetData()
    {
        xScaleNames = null;
        lineColors = new int[20];
        legendNames = new String[20];
        lineValues.clear();
        maxValue = Integer.MIN_VALUE;
        minValue = Integer.MAX_VALUE;
    }

    private void readyForDraw()
    {
        // Starts from the content height and subtracts title and legend space; what is left,
        // possibly zero or negative, becomes the plot height.
        float lineChartHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // 标题
        if (!TextUtils.isEmpty(title))
        {
            coordinatesPaint.setTextSize(AndroidUtil.getNewDigitFromDpToPx(getContext(), textSize + 4));
            // A title that fits the content width is drawn as one line with its CRLF pairs
            // removed; a wider one is split at each CRLF, and each piece is centred on its own.
            if (coordinatesPaint.measureText(title) < getWidth() - getPaddingLeft() - getPaddingRight())
            {
                titles = new String[1];
                titles[0] = title.replace("\r\n", "");
            } else
            {
                titles = title.split("\r\n");
            }
            int titleHeight = (int) ((coordinatesPaint.descent() - coordinatesPaint.ascent()) * titles.length);
            lineChartHeight = lineChartHeight - titleHeight - AndroidUtil.getNewDigitFromDpToPx(getContext(), titlePaddingBottom);
        } else
        {
            titles = null;
        }
        // 图例
        coordinatesPaint.setTextSize(AndroidUtil.getNewDigitFromDpToPx(getContext(), textSize));
        // The legend is drawn only when the first series has a name; later unnamed series then get
        // an empty name in drawLegendChart.
        if (lineValues.size() > 0 && legendNames[0] != null)
        {
            drawLegendChart(getWidth() - getPaddingLeft() - getPaddingRight());
        } else
        {
            legendChart = null;
        }
        if (legendChart != null)
        {
            lineChartHeight = lineChartHeight - legendChart.getHeight() - AndroidUtil.getNewDigitFromDpToPx(getContext(), legendPaddingTop);
        }
        // 刻度
        if (maxValue != Integer.MIN_VALUE && minValue != Integer.MAX_VALUE)
        {
            // Without data this is skipped and drawLineChart uses 0 to 100 instead.
            caculateScale();
        }
        // 绘制
        drawLineChart(getWidth() - getPaddingLeft() - getPaddingRight(), (int) lineChartHeight);
    }

    /**
     * Lays legend items out left to right in rows no wider than width, in two passes that apply
     * the same wrapping test: the first counts rows and finds the widest row to size the bitmap,
     * the second draws a swatch and name per item.
     */
    private void drawLegendChart(int width)
    {
        coordinatesPaint.setTextSize(AndroidUtil.getNewDigitFromDpToPx(getContext(), textSize));
        float colorLineWidth = coordinatesPaint.measureText("-");
        float[] itemsLegendWidth = new float[lineValues.size()];
        float paddingRight = colorLineWidth * legendLineLength;
        for (int i = itemsLegendWidth.length - 1; i >= 0; i--)
        {
            // A later line added without a name shows only its colour.
            if (legendNames[i] == null)
            {
                legendNames[i] = "";
            }
            itemsLegendWidth[i] = coordinatesPaint.measureText(legendNames[i]) + paddingRight;
        }
        // Example: width 100 and items 40, 40, 40 wrap after the second item, giving 2 rows and a
        // bitmap 81 wide. An item wider than width starts a new row even when it comes first, and
        // the drawing pass does the same.
        int lineNum = 1;
        float currentWidth = 0;
        float maxWidth = 0;
        for (float itemWidth : itemsLegendWidth)
        {
            currentWidth += itemWidth;
            if (currentWidth > width)
            {
                lineNum++;
                currentWidth = itemWidth;
            }
            if (maxWidth < currentWidth)
            {
                maxWidth = currentWidth;
            }
        }

        if (legendChart != null)
        {
            legendChart.recycle();
            legendChart = null;
        }
        // The +1 covers the fraction dropped by the int cast of the widest row.
        legendChart = Bitmap.createBitmap((int) (maxWidth + 1), (int) (coordinatesPaint.descent() - coordinatesPaint.ascent()) * lineNum,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(legendChart);
        PointF currentOffset = new PointF(0, 0);
        for (int i = 0; i < itemsLegendWidth.length; i++)
        {
            if (currentOffset.x + itemsLegendWidth[i] > width)
            {
                currentOffset.x = 0;
                currentOffset.y += coordinatesPaint.descent() - coordinatesPaint.ascent();
            }
            chartPaint.setColor(lineColors[i]);
            // The swatch is a horizontal stroke centred in its row and inset half a dash at each
            // end, ending half a dash before the name.
            canvas.drawLine(currentOffset.x + colorLineWidth / 2, currentOffset.y + (coordinatesPaint.descent() - coordinatesPaint.ascent())
                    / 2, currentOffset.x + legendLineLength * colorLineWidth - colorLineWidth / 2, currentOffset.y
                    + (coordinatesPaint.descent() - coordinatesPaint.ascent()) / 2, chartPaint);
            canvas.drawText(legendNames[i], currentOffset.x + paddingRight, currentOffset.y - coordinatesPaint.ascent(), coordinatesPaint);
            currentOffset.x += itemsLegendWidth[i];
        }
    }

    /**
     * Picks round y bounds enclosing minValue and maxValue and a tick count between the bounds.
     */
    private void caculateScale()
    {
        // Digit count of each extreme without its minus sign; 0 gives 0, and the result is raised
        // to at least 1. Max 73 and min 12 give 2, so the bounds start at 100 and -100 with
        // interval 10.
        int places = Math.max(maxValue > 0 ? String.valueOf(maxValue).length() : String.valueOf(maxValue).length() - 1, minValue > 0 ? String
                .valueOf(minValue).length() : String.valueOf(minValue).length() - 1);
        if (places < 1)
        {
            places = 1;
        }
        maxScale = (int) Math.pow(10, places);
        minScale = (int) Math.pow(10, places) * -1;
        int interval = maxScale / 10;
        // Steps each bound inward while it stays outside the data: for 73 and 12 the bounds end at
        // 80 and 10, giving 7 ticks, which neither branch below changes.
        while (maxScale - interval > maxValue)
        {
            maxScale -= interval;
        }
        while (minScale + interval < minValue)
        {
            minScale += interval;
        }
        scaleNum = (maxScale - minScale) / interval;
        // More than 7 ticks: double the interval, first adding one interval on top when the count
        // is odd so the span divides evenly. Max 88 and min 2 give 0 to 90 with 9 ticks; the top
        // becomes 100 and the interval 20, giving 5 ticks.
        if (scaleNum > 7)
        {
            do
            {
                if (scaleNum % 2 == 1)
                {
                    maxScale += interval;
                }
                interval += interval;
                scaleNum = (maxScale - minScale) / interval;
            } while (scaleNum > 8);
        } else if (scaleNum < 4 && interval >= 10)
        {
            // Too few ticks: halve the interval and tighten each bound again, until there are at
            // least 4 ticks or the interval reaches 2. This branch runs only when the interval is
            // at least 10. An odd interval halves with a remainder, so minScale is then set a
            // whole number of steps below maxScale.
            do
            {
                // Example: max 50 and min 35 give 30 to 60 with 3 ticks; the interval becomes 5,
                // the top drops to 55, and (55 - 30 + 4) / 5 gives 5 ticks from 30.
                interval /= 2;
                if (maxScale - interval > maxValue)
                {
                    maxScale -= interval;
                }
                if (minScale + interval < minValue)
                {
                    minScale += interval;
                }
                scaleNum = (maxScale - minScale + interval - 1) / interval;
                minScale = maxScale - scaleNum * interval;
            } while (scaleNum < 4 && interval > 2);
        }
    }

    /**
     * Draws the y axis with scaleNum + 1 labelled ticks, the x axis with its names, a dashed zero
     * line when the range crosses zero, and each series as dots joined by lines, all into a new
     * bitmap of the given size.
     */
    private void drawLineChart(int width, int height)
    {
        if (maxValue == Integer.MIN_VALUE || minValue == Integer.MAX_VALUE)
        {
            maxScale = 100;
            minScale = 0;
        }
        if (xScaleNames == null || xScaleNames.length < 1)
        {
            // The substitute stays in xScaleNames, so afterwards addValues accepts only two-value
            // series until setXScaleName or resetData.
            xScaleNames = new String[] { "0", "100" };
        }

        if (lineChart != null)
        {
            lineChart.recycle();
            lineChart = null;
        }
        // No room is left for the chart itself.
        if (width <= 0 || height <= 0)
        {
            return;
        }
        lineChart = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(lineChart);

        int i = 0;
        float scaleLineLength = AndroidUtil.getNewDigitFromDpToPx(getContext(), 4);
        float textHeight = coordinatesPaint.descent() - coordinatesPaint.ascent();
        String maxYScaleString = String.valueOf(maxScale);
        String minYScaleString = String.valueOf(minScale);
        float tempYMaxValueWidth = coordinatesPaint.measureText(maxYScaleString);
        float tempYMinValueWidth = coordinatesPaint.measureText(minYScaleString);
        // The y axis sits at the wider of the two end labels plus half a tick; labels are
        // right-aligned against it.
        float xOffset = Math.max(tempYMaxValueWidth, tempYMinValueWidth) + scaleLineLength / 2;
        // The bottom text row holds the x names; tick i sits at tempYOffset - i * itemYInterval,
        // so the top tick lands half a row below the top and each label is centred on its tick.
        float yOffset = height - textHeight;
        float tempYOffset = yOffset - textHeight / 2;
        int valueYInterval = (maxScale - minScale) / scaleNum;
        float itemYInterval = (yOffset - textHeight) / scaleNum;
        for (i = 0; i <= scaleNum; i++)
        {
            String tempValue = String.valueOf(minScale + valueYInterval * i);
            float tempValueWidth = coordinatesPaint.measureText(tempValue);
            canvas.drawText(tempValue, xOffset - tempValueWidth - scaleLineLength / 2, yOffset - coordinatesPaint.descent() - i
                    * itemYInterval, coordinatesPaint);
            canvas.drawLine(xOffset, tempYOffset - i * itemYInterval, xOffset + scaleLineLength, tempYOffset - i * itemYInterval,
                    coordinatesPaint);
        }
        canvas.drawLine(xOffset, 0, xOffset, yOffset, coordinatesPaint);
        // With a single name, its label and tick sit midway along the x axis, and each series
        // shows only its first value as a dot there.
        if (xScaleNames.length == 1)
        {
            float scaleNameWidth = coordinatesPaint.measureText(xScaleNames[0]);
            canvas.drawText(xScaleNames[xScaleNames.length - 1], (width + xOffset - scaleNameWidth) / 2, height - coordinatesPaint.descent(),
                    coordinatesPaint);
            canvas.drawLine((width + xOffset) / 2, yOffset, (width + xOffset) / 2, yOffset - scaleLineLength, coordinatesPaint);
            canvas.drawLine(xOffset, yOffset, width, yOffset, coordinatesPaint);
            PointF curPoint = new PointF();
            for (i = 0; i < lineValues.size(); i++)
            {
                chartPaint.setColor(lineColors[i]);
                double[] lineValue = lineValues.get(i);
                curPoint.x = (width + xOffset) / 2;
                // Values map linearly: with height 200 and text rows of 20, minScale 0 and
                // maxScale 100 place 50 at 170 - 50 * 160 / 100 = 90.
                curPoint.y = (float) (tempYOffset - (lineValue[0] - minScale) * (yOffset - textHeight) / (maxScale - minScale));
                canvas.drawCircle(curPoint.x, curPoint.y, lineStroke, chartPaint);
            }
        } else
        {
            float[] scaleNameWidth = new float[xScaleNames.length];
            for (i = 0; i < scaleNameWidth.length; i++)
            {
                scaleNameWidth[i] = coordinatesPaint.measureText(xScaleNames[i]);
            }
            // The first point is half the first name's width right of the axis and the last is
            // half the last name's width from the right edge, so both names fit centred under
            // them; the last tick at (width + endXOffset) / 2 falls on that same last point.
            float tempXOffset = xOffset + scaleNameWidth[0] / 2;
            float itemXInterval = (width - tempXOffset - scaleNameWidth[scaleNameWidth.length - 1] / 2) / (xScaleNames.length - 1);
            float startXOffset = -Integer.MAX_VALUE;
            float endXOffset = width - scaleNameWidth[scaleNameWidth.length - 1];
            canvas.drawText(xScaleNames[xScaleNames.length - 1], endXOffset, height - coordinatesPaint.descent(), coordinatesPaint);
            canvas.drawLine((width + endXOffset) / 2, yOffset, (width + endXOffset) / 2, yOffset - scaleLineLength, coordinatesPaint);
            for (i = 0; i < xScaleNames.length - 1; i++)
            {
                float temp = tempXOffset + i * itemXInterval;
                canvas.drawLine(temp, yOffset, temp, yOffset - scaleLineLength, coordinatesPaint);
                temp -= scaleNameWidth[i] / 2;
                // Middle names are drawn only if they start after the previous drawn name plus a
                // tick length and end a tick length before the last name; the others keep just
                // their tick. startXOffset starts far negative so the first name passes the left
                // test.
                if (temp > startXOffset && scaleNameWidth[i] + temp + scaleLineLength <= endXOffset)
                {
                    canvas.drawText(xScaleNames[i], temp, height - coordinatesPaint.descent(), coordinatesPaint);
                    startXOffset = scaleNameWidth[i] + temp + scaleLineLength;
                }
            }
            canvas.drawLine(xOffset, yOffset, width, yOffset, coordinatesPaint);
            // Opposite signs mean the range spans zero; yPosition is the same linear mapping
            // applied to 0.
            if (minScale * maxScale < 0)
            {
                float yPosition = tempYOffset + minScale * (yOffset - textHeight) / (maxScale - minScale);
                PathEffect effects = new DashPathEffect(new float[] { lineStroke, lineStroke }, 1);
                // The dash effect is removed right after so later axis strokes stay solid.
                coordinatesPaint.setPathEffect(effects);
                canvas.drawLine(xOffset, yPosition, width, yPosition, coordinatesPaint);
                coordinatesPaint.setPathEffect(null);
                canvas.drawText("0", width - coordinatesPaint.measureText("0"), yPosition - coordinatesPaint.descent(), coordinatesPaint);
            }
            // False only while the sentinels remain, that is, with no series.
            if (maxValue >= minValue)
            {
                PointF prePoint = new PointF();
                PointF curPoint = new PointF();
                for (i = 0; i < lineValues.size(); i++)
                {
                    chartPaint.setColor(lineColors[i]);
                    double[] lineValue = lineValues.get(i);
                    curPoint.x = tempXOffset;
                    curPoint.y = (float) (tempYOffset - (lineValue[0] - minScale) * (yOffset - textHeight) / (maxScale - minScale));
                    canvas.drawCircle(curPoint.x, curPoint.y, lineStroke, chartPaint);
                    for (int j = 1; j < lineValue.length; j++)
                    {
                        // Swaps the two PointF objects instead of allocating: prePoint becomes the
                        // previous point and curPoint is overwritten with point j.
                        PointF tempPoint = curPoint;
                        curPoint = prePoint;
                        prePoint = tempPoint;
                        curPoint.x = tempXOffset + j * itemXInterval;
                        curPoint.y = (float) (tempYOffset - (lineValue[j] - minScale) * (yOffset - textHeight) / (maxScale - minScale));
                        canvas.drawLine(prePoint.x, prePoint.y, curPoint.x, curPoint.y, chartPaint);
                        canvas.drawCircle(curPoint.x, curPoint.y, lineStroke, chartPaint);
                    }
                }
            }
        }
    }
}
