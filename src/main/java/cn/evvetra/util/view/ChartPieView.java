/*
 * Draws a pie chart with a shaded side, drawn like a 3D disc, with optional centered title lines
 * above it and a wrapping color legend below it. initData stores the arrays and forces a new
 * measure. onMeasure calls drawMaterial when the width changes. drawMaterial renders the legend
 * and pie into two cached bitmaps and works out the view height. onDraw stacks title, pie bitmap
 * and legend bitmap, centered in the view. The bitmaps, the title lines and titleHeight are shared
 * state: onDraw only paints what the last measure built, and draws nothing until both bitmaps
 * exist.
 */
package cn.evvetra.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.evvetra.util.tools.AndroidUtil;

/**
 * 饼图
 * 
 */
public class ChartPieView extends View
{
    
    private String title = null;
    
    private String[] titles  = null;
    
    private int[] itemColors = null;
    
    private String[] legendNames = null;
    
    private double[] itemValues = null;
    
    private Paint textPaint = null;
    
    private Paint chartPaint = null;
    
    /**
     * Legend text size, passed through AndroidUtil.getNewDigitFromDpToPx before use; drawMaterial
     * lowers it to 14 for good when space is short.
     */
    private int textSize = 18;
    
    private int titleSize = textSize + 4;
    
    /**
     * Half a title line of spacing plus one full line per title row, in pixels; onDraw uses it to
     * center the stack vertically.
     */
    private int titleHeight = 0;
    
    /**
     * Upper limit on the pie's side thickness in drawPieChart.
     */
    private int pieMaxHeight = 0;
    
    private int viewHeight = 0; 
    
    private int viewWidth = 0; 
    
    private Bitmap pieChart = null;
    
    private Bitmap legendChart = null;
    

    public ChartPieView(Context context)
    {
        super(context);
        init();
    }

    public ChartPieView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ChartPieView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    // 初始化 
    private void init()
    {
        setFocusable(true);
        setDrawingCacheEnabled(true);
        setFocusableInTouchMode(true);
        chartPaint = new Paint();
        chartPaint.setAntiAlias(true);
        chartPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        
        // 25 times the converted value of 1 from AndroidUtil.getNewDigitFromDpToPx.
        pieMaxHeight = (int)(25 * AndroidUtil.getNewDigitFromDpToPx(getContext(), 1));
    }
    
    /**
     * 初始化数据
     * @param title
     * @param itemsColor
     * @param itemsName
     * @param itemsValue
     */
    public void initData(String title, int[] itemsColor, String[] itemsName, double[] itemsValue)
    {
        // Null or empty values are ignored and keep the previous data; array lengths are checked
        // later, by isDataOk.
        if(itemsValue != null && itemsValue.length >= 1)
        {
            this.title = title;
            this.itemColors = itemsColor;
            this.legendNames = itemsName;
            this.itemValues = itemsValue;
            // New data needs new bitmaps, so the next measure rebuilds them.
            viewWidth = 0;
            requestLayout();
        }
    }

    public boolean isDataOk()
    {
        // All three arrays must be present and the same length, because the drawing methods index
        // them in parallel.
        if(itemColors != null && legendNames != null && itemValues != null && itemColors.length == legendNames.length && itemValues.length == legendNames.length)
        {
            return true;
        }
        
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(isDataOk())
        {
            // Bitmaps are rebuilt only when the available width differs from the last one built,
            // which initData resets. Otherwise the cached size is reported again.
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            if(widthSize != viewWidth)
            {
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                // Only an exact height is honored; otherwise 0 is passed, so drawMaterial sizes
                // the view to its content.
                if (MeasureSpec.EXACTLY == heightMode)
                {
                    drawMaterial(widthSize, heightSize);
                }
                else
                {
                    drawMaterial(widthSize, 0);
                }
            }
            
            setMeasuredDimension(viewWidth, viewHeight);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // 绘制材料 
    private void drawMaterial(int widthSize, int heightSize)
    {
        // The legend is built first because its bitmap height is taken out of the space left for
        // the pie.
        drawLegendChart(widthSize - getPaddingLeft() - getPaddingRight());
        
        int pieChartHeight = heightSize - getPaddingTop() - getPaddingBottom() - legendChart.getHeight();
        if(!TextUtils.isEmpty(title))
        {
            textPaint.setTextSize(AndroidUtil.getNewDigitFromDpToPx(getContext(), titleSize));
            titleHeight = (int) (textPaint.descent() - textPaint.ascent())/2;
            float widthTmp = textPaint.measureText(title);
            // A title that fits the content width is drawn as one line with its CRLFs removed; a
            // wider one is split at each CRLF.
            if(widthTmp < widthSize - getPaddingLeft() - getPaddingRight())
            {
                titles = new String[1];
                titles[0] = title.replace("\r\n", "");
            }
            else
            {
                titles = title.split("\r\n");
            }
            titleHeight += (int) ((textPaint.descent() - textPaint.ascent()) * titles.length);

            pieChartHeight -= titleHeight;
        }
        else
        {
            titles = null;
            titleHeight = 0;
        }
        
        // Example of the 20 px rule: 300 px of space minus a 90 px legend minus a 45 px title
        // leaves 165, so the pie is drawn at that height. A leftover of 10 triggers one rebuild at
        // the smaller text sizes.
        if(pieChartHeight > 0)
        {
            // 剩余高度太小时缩小字号后重新计算
            if(pieChartHeight < 20)
            {
                textSize = 14;
                titleSize = textSize + 4;
                drawLegendChart(widthSize - getPaddingLeft() - getPaddingRight());
                pieChartHeight = heightSize - getPaddingTop() - getPaddingBottom() - legendChart.getHeight();
                if(!TextUtils.isEmpty(title))
                {
                    textPaint.setTextSize(AndroidUtil.getNewDigitFromDpToPx(getContext(), titleSize));
                    titleHeight = (int) (textPaint.descent() - textPaint.ascent())/2;
                    float widthTmp = textPaint.measureText(title);
                    if(widthTmp < widthSize - getPaddingLeft() - getPaddingRight())
                    {
                        titles = new String[1];
                        titles[0] = title.replace("\r\n", "");
                    }
                    else
                    {
                        titles = title.split("\r\n");
                    }
                    titleHeight += (int) ((textPaint.descent() - textPaint.ascent()) * titles.length);
                    
                    pieChartHeight -= titleHeight;
                }
                else
                {
                    titles = null;
                }
            }
            
            if(pieChartHeight > 0)
            {
                drawPieChart(widthSize - getPaddingLeft() - getPaddingRight(), pieChartHeight);
            }
            // With room left over, the view keeps the full measured height and onDraw centers the
            // content in it.
            viewHeight = heightSize;
        }
        else
        {
            // A height of 0 asks drawPieChart for its default 0.6 aspect ratio. pieChartHeight is
            // zero or negative here, so subtracting it adds back the legend, title and padding.
            // Example: pie 360, legend 90, no title, no padding gives a view height of 450.
            drawPieChart(widthSize - getPaddingLeft() - getPaddingRight(), 0);
            viewHeight = pieChart.getHeight() - pieChartHeight;
        }
        
        viewWidth = widthSize;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(getBackground() != null)
        {
            getBackground().draw(canvas);
        }
        
        if(pieChart != null && legendChart != null)
        {
            textPaint.setTextSize(AndroidUtil.getNewDigitFromDpToPx(getContext(), titleSize));
            float titleTextHeight = (textPaint.descent() - textPaint.ascent());
            // Top of the centered stack of title, pie and legend.
            int startPoint = (getHeight() - pieChart.getHeight() - legendChart.getHeight() - titleHeight)/2;
            if(titles != null)
            {
                for(String ttl : titles)
                {
                    canvas.drawText(ttl, (getWidth() - textPaint.measureText(ttl))/2, startPoint - textPaint.ascent(), textPaint);
                    startPoint += titleTextHeight;
                }
                // Adds the half-line gap that titleHeight already counts.
                startPoint += (int) titleTextHeight/2;
            }
            canvas.drawBitmap(pieChart, (getWidth() - pieChart.getWidth())/2, startPoint, null);
            startPoint += pieChart.getHeight();
            canvas.drawBitmap(legendChart, (getWidth() - legendChart.getWidth())/2, startPoint, null);
        }
    }

    // 绘制图例 
    private void drawLegendChart(int width)
    {
        textPaint.setTextSize(AndroidUtil.getNewDigitFromDpToPx(getContext(), textSize));
        
        RectF rectf = new RectF();
        // A quarter of the text line height is the unit for the color square. Example: a 24 px
        // line gives a square from 6 to 18 px, and each item is its text width plus 36 px.
        rectf.top = (textPaint.descent() - textPaint.ascent())/4;
        rectf.left = rectf.top;
        rectf.right = rectf.left * 3;
        rectf.bottom = rectf.right;
        
        float[] itemsNameWidth = new float[legendNames.length];
        float colorBlockWidth = rectf.left * 6;
        for(int j = legendNames.length - 1; j >= 0; j--)
        {
            itemsNameWidth[j] = textPaint.measureText(legendNames[j]) + colorBlockWidth;
        }
        
        float singleTotal = 0;
        float rowTotal = 0;
        int rowIndex = 1;
        // Greedy wrapping: an item that would push the current row past the width starts a new
        // row. singleTotal ends as the widest row.
        for(float size : itemsNameWidth)
        {
            rowTotal += size;
            if(rowTotal > width)
            {
                rowIndex++;
                rowTotal = size;
            }
            
            if(singleTotal < rowTotal)
            {
                singleTotal = rowTotal;
            }
        }
        
        if(legendChart != null)
        {
            legendChart.recycle();
            legendChart = null;
        }
        
        // One extra line of height is added because drawing starts one line down. The extra pixel
        // of width covers the float-to-int truncation.
        legendChart = Bitmap.createBitmap((int)(singleTotal + 1), (int) (textPaint.descent() - textPaint.ascent()) * (rowIndex + 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(legendChart);
        
        PointF currentOffset = new PointF(0, textPaint.descent() - textPaint.ascent());
        for(int j = 0; j < legendNames.length; j++)
        {
            // Same wrapping rule as the measuring loop above, so rows land where the bitmap height
            // expects them.
            if(currentOffset.x + itemsNameWidth[j] > width)
            {
                currentOffset.x = 0;
                currentOffset.y = currentOffset.y + textPaint.descent() - textPaint.ascent();
            }
            
            chartPaint.setColor(itemColors[j]);
            canvas.drawRect(currentOffset.x + rectf.left, currentOffset.y + rectf.top, currentOffset.x + rectf.right, currentOffset.y + rectf.bottom, chartPaint);
            
            canvas.drawText(legendNames[j], currentOffset.x + rectf.left + rectf.right, currentOffset.y - textPaint.ascent(), textPaint);
            currentOffset.x += itemsNameWidth[j];
        }
    }

    /**
     * 绘制饼图
     * @param width 图表宽度
     * @param height 图表高度
     */
    private void drawPieChart(int width, int height)
    {
        //============================绘制饼图==============================
        int[] itemsShadow = new int[itemColors.length];
        int color = 50;
        for(int j = itemColors.length - 1; j >= 0; j--)
        {
            // Side color of each slice: every channel is lowered by 50. A channel under 50 is
            // raised by 50 instead. For example, 200 becomes 150 and 30 becomes 80.
            int r = Color.red(itemColors[j]) - color;
            int g = Color.green(itemColors[j]) - color;
            int b = Color.blue(itemColors[j]) - color;
            if(r < 0) r = r + color + color;
            if(g < 0) g = g + color + color;
            if(b < 0) b = b + color + color;
            itemsShadow[j] = Color.rgb(r, g, b); 
        }
        
        double[] items360Percent = new double[itemColors.length];
        float totalPercent = 0;
        for(double percent : itemValues)
        {
            totalPercent += percent;//计算所有数值的总和
        }
        // totalPercent now holds the value per degree.
        totalPercent /= 360;

        // Slices run backwards from 360 degrees. Slice j covers items360Percent[j+1] to
        // items360Percent[j], and the last slice covers 0 up to its entry. Example: values 1, 1, 2
        // give 360, 270, 180, so the sweeps are 90, 90 and 180 degrees.
        items360Percent[0] = 360;
        for (int j = 1; j < itemValues.length; j++)
        {
            items360Percent[j] = items360Percent[j - 1] - (itemValues[j - 1]/totalPercent); //重新定义各个百分比的起始角度
        }
        
        if(pieChart != null)
        {
            pieChart.recycle();
            pieChart = null;
        }
        
        if(height == 0)
        {
            height = (int)(width * 0.6);
        }
        else
        {
            // The pie keeps a 0.6 height-to-width ratio inside the given box. Example: 500×400
            // becomes 500×300, and 500×200 becomes 333×200.
            if(height * 1.0F/width > 0.6)
            {
                height = (int)(width * 0.6);
            }
            else
            {
                width = (int)(height/0.6);
            }
        }
        
        pieChart = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(pieChart); 
        
        // The side thickness is a seventh of the height, capped at pieMaxHeight. The ellipse
        // itself is the height minus that thickness.
        int heightPie = height/7;
        if(heightPie > pieMaxHeight) heightPie = pieMaxHeight;
        float heightSub = height - heightPie;
        float offset = heightPie;
        
        chartPaint.setAntiAlias(true);
        
        // 逐像素下移绘制阴影色，形成立体厚度
        RectF rec = new RectF(0,0,width,heightSub);
        // Draws the shadow-colored ellipse once per pixel, from the thickness down to 0, to build
        // up the visible side.
        while(offset > 0)
        {
            offset--;
            rec.top = offset;
            rec.bottom = rec.top + heightSub;
            
            for(int j = 0; j < itemsShadow.length - 1; j ++)
            {
                chartPaint.setColor(itemsShadow[j]);
                canvas.drawArc(rec, (float) items360Percent[j + 1], (float) (items360Percent[j] - items360Percent[j + 1]), true, chartPaint);
            }
            chartPaint.setColor(itemsShadow[itemsShadow.length - 1]);
            canvas.drawArc(rec, 0, (float) items360Percent[itemsShadow.length - 1], true, chartPaint);
        }
        
        // The top face is drawn last at offset 0 in the full colors, so it covers the shadow
        // layers.
        rec.top = 0;
        rec.bottom = rec.top + heightSub;
        
        chartPaint.setAntiAlias(true);
        for(int j = 0; j < itemColors.length - 1; j ++)
        {
            chartPaint.setColor(itemColors[j]);
            canvas.drawArc(rec, (float) items360Percent[j + 1], (float) (items360Percent[j] - items360Percent[j + 1]), true, chartPaint);
        }
        chartPaint.setColor(itemColors[itemColors.length - 1]);
        canvas.drawArc(rec, 0, (float) items360Percent[itemColors.length - 1], true, chartPaint);
    }
    
}
