/*
 * A modal picker that edits the text of a TextView, offering a date picker (mode 1938), a 24-hour
 * time picker (mode 2933), or one or two selection wheels (mode 2442). The constructor builds the
 * dialog frame, content area and two buttons, then leaves the dialog hidden; the picker content is
 * built lazily on the first show through initialize and initialDialog. Picker and wheel listeners
 * keep dialogResult current; for two-level wheels updateResult merges the key and the sub item
 * around Item_Seprator. On OK, onClick copies dialogResult into the source TextView, and both
 * buttons dismiss the dialog.
 */
package com.os.soft.superlotto.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.CustomDialog;
import com.pelrimex.common.utils.ScreenAdapter;
import com.pelrimex.widget.ArrayWheelAdapter;
import com.pelrimex.widget.OnWheelChangedListener;
import com.pelrimex.widget.OnWheelScrollListener;
import com.pelrimex.widget.WheelView;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DataPickerDialog implements View.OnClickListener
{
    /**
     * Joins the first-wheel key and the second-wheel item in dialogResult for map data, so
     * choosing key "A" and sub item "x" yields "A●x".
     */
    public final static String Item_Seprator = "●";

    /**
     * Chooses which content initialDialog builds; any value other than the three handled ones
     * leaves the content area empty.
     */
    private int mode = -1;

    private DatePicker dp = null;

    private TimePicker tp = null;

    /**
     * Wheels are added to the layout in list order; in map mode index 0 is the key wheel and index
     * 1 is the sub wheel.
     */
    private List<WheelView> lstWheel = null;

    /**
     * Shared by every wheel listener: while a fling is in progress, onChanged events are ignored,
     * and the value is written once when scrolling finishes.
     */
    private boolean scrolling = false;

    /**
     * Holds the text that the OK button writes back; it stays null until initialDialog sets a
     * starting value for the chosen mode.
     */
    private String dialogResult = null;

    private Dialog dialog = null;

    private LinearLayout totalContainer = null;

    private LinearLayout contentContainer = null;

    private LinearLayout operationContainer = null;

    /**
     * Lets show build the content only once, since initialDialog adds new views to
     * contentContainer every time it runs.
     */
    private boolean initialized = false;

    private Context context = null;

    /**
     * Holds the caller's initial data; in selection mode a String or List here is replaced in
     * place by a String[] during initialization.
     */
    private Object displayData = null;

    private TextView originTextObj = null;

    /**
     * Delegates to the private constructor to build the frame, then stores the initial data that
     * initialDialog reads on the first show.
     */
    public DataPickerDialog(int mode, TextView originControl,
            Object initialData)
    {
        this(mode, originControl);

        context = AppContext.activeActivity;

        this.displayData = initialData;
    }

    /**
     * Builds the dialog frame only; the active activity must be an AbstractBaseActivity or the
     * cast below throws ClassCastException.
     */
    private DataPickerDialog(int mode, TextView t)
    {
        this.originTextObj = t;

        // 获取当前的Activity上下文信息
        this.context = AppContext.activeActivity;

        this.mode = mode;

        // 获取窗口的关联Activity，并获取上下文环境
        CustomDialog dialogCreator = new CustomDialog(
                (AbstractBaseActivity) this.context);
        int totalWidth = ScreenAdapter.getInstance().getDeviceWidth();
        // Width is 90% of the device width (1080 pixels gives 972), while height follows the
        // content.
        dialogCreator.setSize(
                new Point((int) ((float) totalWidth * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogCreator.setCenterX(true);
        dialogCreator.setCenterY(true);
        dialogCreator.setMaskalpha(0.85f);

        this.totalContainer = new LinearLayout(context);

        int padding = AppContext.getAppGaps();
        int margin = AppContext.getDefaultMargin();

        // Outer padding is three gaps per side, against two for the content container, so the
        // content sits inset inside the dialog background.
        totalContainer.setPadding(padding * 3, padding * 3, padding * 3,
                padding * 3);
        totalContainer.setOrientation(LinearLayout.VERTICAL);
        totalContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        totalContainer.setBackgroundResource(R.drawable.dialog_bg_layer);
        totalContainer.setMinimumWidth(ScreenAdapter.getInstance().ComputeWidth(
                320));

        if (this.contentContainer == null)
        {
            this.contentContainer = new LinearLayout(context);
        }

        contentContainer.setPadding(padding * 2, padding * 2, padding * 2,
                padding * 2);
        contentContainer.setBackgroundResource(R.drawable.bg_activity_bitmap);
        contentContainer.setGravity(Gravity.CENTER);
        // addView with width and height makes the parent create LinearLayout params, which are
        // then read back so the top margin can be set on them.
        totalContainer.addView(contentContainer, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lpContentContainer = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        if (lpContentContainer != null)
        {
            lpContentContainer.topMargin = margin;
        }

        // Initialize operation container.
        if (this.operationContainer == null)
        {
            this.operationContainer = new LinearLayout(context);
        }

        operationContainer.setPadding(padding * 2, padding * 3, padding * 2,
                padding);
        operationContainer.setGravity(Gravity.CENTER);
        // A weight sum of 1 with each button weighted 0.5 splits the row width equally between OK
        // and Cancel.
        operationContainer.setWeightSum(1);
        totalContainer.addView(operationContainer,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) operationContainer.getLayoutParams()).bottomMargin = margin;

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.weight = 0.5f;
        layout.leftMargin = AppContext.getDefaultMargin();
        layout.rightMargin = AppContext.getDefaultMargin();

        Button btnOk = new Button(this.context);
        // The ids -1 and 0 are how onClick tells OK from Cancel, so they must stay distinct and
        // match the check there.
        btnOk.setId(-1);
        LayoutUtils.formatDialogButton(context, btnOk,
                R.drawable.lt_common_bg_blue_selector,
                R.color.txt_magnet_selector);
        btnOk.setText("确定");
        btnOk.setOnClickListener(this);

        Button btnCancel = new Button(this.context);
        btnCancel.setId(0);
        LayoutUtils.formatDialogButton(context, btnCancel,
                R.drawable.lt_common_bg_red_selector,
                R.color.txt_magnet_selector);
        btnCancel.setText(R.string.btn_cancel);
        btnCancel.setOnClickListener(this);

        operationContainer.addView(btnOk, layout);
        operationContainer.addView(btnCancel, layout);

        dialogCreator.setLayoutContainer(totalContainer);
        // The dialog creator has to be initialized with the container before getDialog is called.
        dialogCreator.initialize();

        // 根据模式场景选择对应的初始化场景
        switch (mode)
        {
            case 1938: // calendar
                break;

            case 2442: // selection
                break;

            case 2933: // time
                break;

            default:
                break;
        }

        this.dialog = dialogCreator.getDialog();
        // Touching outside closes the dialog without writing any value back; the dialog starts
        // hidden until show is called.
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.hide();
    }

    /**
     * 在进入实际显示对话框前，首先进行对话框的初始化<br/>
     * 根据具体的组件功能，将具体的呈现内容添加至容器中
     */
    private void initialDialog()
    {
        // Sets a starting value and adds the picker for the mode. The starting value comes from
        // the current date or time, then displayData (a Calendar or Date) overrides it, and
        // finally a parsable text in the source view overrides both.
        switch (mode)
        {
            case 1938: // calendar
                this.dp = new DatePicker(this.context);
                int year = Calendar.getInstance().get(Calendar.YEAR);
                // Calendar months are zero-based (0 to 11), which is also what DatePicker.init
                // expects, so no adjustment is needed until the value is formatted.
                int month = Calendar.getInstance().get(Calendar.MONTH);
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                if (this.displayData instanceof Calendar)
                {
                    year = ((Calendar) this.displayData).get(Calendar.YEAR);
                    month = ((Calendar) this.displayData).get(Calendar.MONTH);
                    day = ((Calendar) this.displayData).get(Calendar.DAY_OF_MONTH);
                }

                if (this.displayData instanceof Date)
                {
                    Calendar time = Calendar.getInstance();
                    time.setTime((Date) this.displayData);
                    year = time.get(Calendar.YEAR);
                    month = time.get(Calendar.MONTH);
                    day = time.get(Calendar.DAY_OF_MONTH);
                }

                // 如果初始化有内容信息，则首先试图解析，如果解析失败，则使用默认时间
                if (this.originTextObj.getText() != null)
                {
                    // The source text is parsed as yyyy-MM-dd with default lenient parsing, so an
                    // out-of-range month rolls over. On a ParseException the values chosen earlier
                    // are kept.
                    String strSelection = this.originTextObj.getText().toString();
                    SimpleDateFormat dateFormater = new SimpleDateFormat(
                            "yyyy-MM-dd");

                    try
                    {
                        Calendar time = Calendar.getInstance();
                        time.setTime(dateFormater.parse(strSelection));
                        year = time.get(Calendar.YEAR);
                        month = time.get(Calendar.MONTH);
                        day = time.get(Calendar.DAY_OF_MONTH);
                    }
                    catch (ParseException exp)
                    {

                    }
                }

                // Adds one to the month for display and pads the parts to 4, 2 and 2 digits; year
                // 5, month index 0, day 7 gives "0005-01-07".
                this.dialogResult = String.format("%1$04d-%2$02d-%3$02d", year,
                        month + 1, day);

                // The listener rewrites dialogResult in the same format on each change, so OK
                // always copies the date currently shown.
                this.dp.init(year, month, day, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year,
                            int monthNum, int monthDay)
                    {
                        DataPickerDialog.this.dialogResult = String.format(
                                "%1$04d-%2$02d-%3$02d", year, monthNum + 1,
                                monthDay);
                    }
                });

                this.contentContainer.addView(dp);
                break;

            case 2933: // time
                this.tp = new TimePicker(this.context);
                // HOUR_OF_DAY runs from 0 to 23, which matches the 24-hour view and the HH pattern
                // used below.
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int minute = Calendar.getInstance().get(Calendar.MINUTE);

                if (this.displayData instanceof Calendar)
                {
                    hour = ((Calendar) this.displayData).get(Calendar.HOUR_OF_DAY);
                    minute = ((Calendar) this.displayData).get(Calendar.MINUTE);
                }

                if (this.displayData instanceof Date)
                {
                    // The Date getters are read in the default time zone, the same one the
                    // Calendar branch uses.
                    hour = ((Date) this.displayData).getHours();
                    minute = ((Date) this.displayData).getMinutes();
                }

                // 如果初始化有内容信息，则首先试图解析，如果解析失败，则使用默认时间
                if (this.originTextObj.getText() != null)
                {
                    String strSelection = this.originTextObj.getText().toString();
                    // parse reads only from the start of the text, so "09:30 extra" still yields 9
                    // and 30; text that does not begin with a time keeps the earlier values.
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");

                    try
                    {
                        Date dtSelection = format.parse(strSelection);
                        hour = dtSelection.getHours();
                        minute = dtSelection.getMinutes();
                    }
                    catch (ParseException exp)
                    {
                    }
                }

                this.tp.setCurrentHour(hour);
                this.tp.setCurrentMinute(minute);
                this.tp.setIs24HourView(true);
                // Zero-padded to two digits each, so hour 9 and minute 5 give "09:05".
                this.dialogResult = String.format("%1$02d:%2$02d", hour, minute);

                this.tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker timePicker,
                            int hourOfDay, int minute)
                    {
                        DataPickerDialog.this.dialogResult = String.format(
                                "%1$02d:%2$02d", hourOfDay, minute);
                    }
                });

                this.contentContainer.addView(tp);
                break;

            case 2442: // selection
                LinearLayout wheelLayout = new LinearLayout(this.context);
                wheelLayout.setOrientation(LinearLayout.HORIZONTAL);
                wheelLayout.setGravity(Gravity.CENTER);

                // Reusing and clearing the list keeps only the wheels built in this pass.
                if (this.lstWheel == null)
                {
                    this.lstWheel = new ArrayList<WheelView>();
                }
                else
                {
                    this.lstWheel.clear();
                }

                // These conversions run in order so a comma-separated String, for example "a,b,c",
                // becomes three items and then falls into the String[] branch below. A List is
                // converted the same way; toArray throws ArrayStoreException if any element is not
                // a String.
                if (this.displayData instanceof String)
                {
                    this.displayData = this.displayData.toString().split(",");
                }

                if (this.displayData instanceof List<?>)
                {
                    this.displayData = ((List<?>) this.displayData).toArray(new String[0]);
                }

                // A single wheel whose selected item text becomes the whole result.
                if (this.displayData instanceof String[])
                {
                    WheelView wv = new WheelView(this.context);
                    wv.setVisibleItems(5);
                    wv.setMinimumWidth(ScreenAdapter.getInstance().ComputeWidth(
                            150));

                    final String[] ss = (String[]) this.displayData;

                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this.context, ss);
                    adapter.setTextSize(ScreenAdapter.getInstance()
                            .computeFontSize(22).intValue());

                    wv.setViewAdapter(adapter);
                    wv.setCurrentItem(0);

                    // 如果初始化有内部信息，则选择与当前文本内容相匹配的项
                    if (this.originTextObj != null
                            && this.originTextObj.getText().toString() != null
                            && this.originTextObj.getText().toString().trim().length() != 0)
                    {
                        // Picks the first item whose text appears anywhere in the source text, so
                        // with items A and B and the text "B" index 1 is chosen; with no match the
                        // first item is used.
                        int index = 0;
                        boolean isIn = false;

                        for (String str : ss)
                        {
                            if (this.originTextObj.getText().toString().indexOf(
                                    str) >= 0)
                            {
                                isIn = true;
                                break;
                            }

                            index++;
                        }

                        if (!isIn)
                            index = 0;

                        wv.setCurrentItem(index);
                        // Part 0 replaces the whole result, since a single wheel has no second
                        // part.
                        this.updateResult(0, ss[index]);
                    }
                    else
                    {
                        this.updateResult(0, ss[0]);
                    }

                    wv.addChangingListener(new OnWheelChangedListener() {
                        @Override
                        public void onChanged(WheelView wheel, int oldValue,
                                int newValue)
                        {
                            // onChanged fires repeatedly during a fling, so updates are skipped
                            // while scrolling and the scroll-finished handler writes the final
                            // item.
                            if (!DataPickerDialog.this.scrolling)
                            {
                                DataPickerDialog.this.updateResult(0,
                                        ss[newValue]);
                            }
                        }
                    });
                    wv.addScrollingListener(new OnWheelScrollListener() {

                        @Override
                        public void onScrollingStarted(WheelView wheel)
                        {
                            DataPickerDialog.this.scrolling = true;
                        }

                        @Override
                        public void onScrollingFinished(WheelView wheel)
                        {
                            DataPickerDialog.this.scrolling = false;
                            DataPickerDialog.this.updateResult(0,
                                    ss[wheel.getCurrentItem()]);
                        }
                    });

                    this.lstWheel.add(wv);
                }

                // For map data the sorted keys fill the first wheel, and each key's value (a comma
                // String, a List or a String[]) fills the second wheel through updateSubview.
                if (this.displayData instanceof Map<?, ?>)
                {
                    String[] items = null;
                    final WheelView sub;

                    this.lstWheel.clear();

                    @SuppressWarnings("unchecked")
                    final Map<String, Object> data = (Map<String, Object>) this.displayData;

                    items = data.keySet().toArray(new String[0]);
                    // Sorting by natural String order makes the key wheel's order independent of
                    // the map's iteration order.
                    Arrays.sort(items);

                    WheelView wv = new WheelView(this.context);
                    wv.setVisibleItems(5);
                    LinearLayout.LayoutParams wvLayout = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Weights of 0.3 and 0.7 give the sub wheel the wider share of the row;
                    // setting the params on the views keeps them when they are added without
                    // params later.
                    wvLayout.weight = 0.3f;
                    wv.setMinimumWidth(ScreenAdapter.getInstance()
                            .ComputeWidth(140));
                    wv.setLayoutParams(wvLayout);

                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this.context, items);
                    adapter.setTextSize(ScreenAdapter.getInstance()
                            .computeFontSize(22).intValue());

                    wv.setViewAdapter(adapter);

                    this.lstWheel.add(wv);

                    // Create a wheel view for sub items;
                    sub = new WheelView(this.context);
                    LinearLayout.LayoutParams sublayout = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    sublayout.weight = 0.7f;
                    sub.setMinimumWidth(ScreenAdapter.getInstance()
                            .ComputeWidth(150));
                    sub.setLayoutParams(sublayout);
                    sub.setVisibleItems(5);
                    sub.setVisibility(View.VISIBLE);

                    this.lstWheel.add(sub);

                    final String[] ss = items;

                    wv.addChangingListener(new OnWheelChangedListener() {
                        @Override
                        public void onChanged(WheelView wheel, int oldValue,
                                int newValue)
                        {
                            if (!DataPickerDialog.this.scrolling)
                            {
                                // The sub wheel is rebuilt first, which writes the sub item after
                                // the separator; the key is then written before the separator,
                                // keeping that new sub item.
                                DataPickerDialog.this.updateSubview(sub,
                                        data.get(ss[newValue]));

                                DataPickerDialog.this.updateResult(-1,
                                        ss[newValue]);
                            }
                        }
                    });
                    wv.addScrollingListener(new OnWheelScrollListener() {
                        @Override
                        public void onScrollingStarted(WheelView wheel)
                        {
                            DataPickerDialog.this.scrolling = true;
                        }

                        @Override
                        public void onScrollingFinished(WheelView wheel)
                        {
                            DataPickerDialog.this.scrolling = false;
                            DataPickerDialog.this.updateSubview(sub,
                                    data.get(ss[wheel.getCurrentItem()]));
                            DataPickerDialog.this.updateResult(-1,
                                    ss[wheel.getCurrentItem()]);
                        }
                    });

                    sub.addChangingListener(new OnWheelChangedListener() {
                        @Override
                        public void onChanged(WheelView wheel, int oldValue,
                                int newValue)
                        {
                            if (!DataPickerDialog.this.scrolling)
                            {
                                // The sub wheel's adapter is replaced whenever the key changes, so
                                // the item text is read from the current adapter rather than from
                                // a captured array.
                                ArrayWheelAdapter adapter = (ArrayWheelAdapter) wheel.getViewAdapter();

                                DataPickerDialog.this.updateResult(1,
                                        adapter.getItemText(newValue).toString());
                            }
                        }
                    });

                    // Add scrolling listener.
                    sub.addScrollingListener(new OnWheelScrollListener() {
                        @Override
                        public void onScrollingStarted(WheelView wheel)
                        {
                            DataPickerDialog.this.scrolling = true;
                        }

                        @Override
                        public void onScrollingFinished(WheelView wheel)
                        {
                            DataPickerDialog.this.scrolling = false;
                            ArrayWheelAdapter adapter = (ArrayWheelAdapter) wheel.getViewAdapter();

                            DataPickerDialog.this.updateResult(1,
                                    adapter.getItemText(wheel.getCurrentItem()).toString());
                        }
                    });

                    // 如果初始化有内部信息，则选择与当前文本内容相匹配的项
                    if (this.originTextObj != null
                            && this.originTextObj.getText().toString() != null
                            && this.originTextObj.getText().toString().trim().length() != 0)
                    {
                        // As with the single wheel, the first key found inside the source text is
                        // selected; updateSubview then applies the same substring match to the sub
                        // items.
                        int index = 0;
                        boolean isIn = false;

                        for (String str : items)
                        {
                            if (this.originTextObj.getText().toString().indexOf(
                                    str) >= 0)
                            {
                                isIn = true;
                                break;
                            }

                            index++;
                        }

                        if (!isIn)
                            index = 0;

                        wv.setCurrentItem(index);
                        this.updateSubview(sub, data.get(items[index]));
                        this.updateResult(-1, items[index]);
                    }
                    else
                    {
                        // With no source text, the first key and its first sub item are selected
                        // so the result starts as key, separator, first sub item.
                        wv.setCurrentItem(0);
                        this.updateSubview(sub, data.get(items[0]));
                        sub.setCurrentItem(0);
                        this.updateResult(-1, items[0]);
                        // Also writes the first sub item, which updateSubview already did, when the
                        // first key's value gives any items.
                        String[] firstSubItems = this.getItemList(data.get(items[0]));
                        // getItemList returns null for a null value or an empty List or array, so
                        // the extra write only happens when sub items exist.
                        if (firstSubItems != null)
                            this.updateResult(1, firstSubItems[0]);
                    }
                }

                // Both modes end here, adding the wheels in list order to one horizontal row.
                for (WheelView wv : this.lstWheel)
                {
                    wheelLayout.addView(wv);
                    Log.d("PelrimexAndroidCommon",
                            "Added one View to the page UI." + wv.getId());
                }

                // Added once per initialDialog call, which is why show uses the initialized flag.
                this.contentContainer.addView(wheelLayout,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                break;

            default:
                break;
        }
    }

    /**
     * 更新第一组滚动数据时更新对应的结果信息
     * 
     * @param part
     * @param newValue
     */
    private void updateResult(int part, String newValue)
    {
        // Rebuilds dialogResult as key, separator and sub item. A negative part replaces the key:
        // "A●x" with "B" gives "B●x", and null gives "B●". A positive part replaces the sub item:
        // "A●x" with "y" gives "A●y", "A" gives "A●y", and null gives "●y". Part 0 replaces
        // everything.
        String secondPart = null;

        // Blank values leave the result unchanged, so an empty item never erases an existing part.
        if (newValue == null || newValue.trim().length() == 0)
            return;

        if (part < 0)
        {
            if (this.dialogResult == null || this.dialogResult.trim().length() == 0)
                secondPart = DataPickerDialog.Item_Seprator;
            else
            {
                if (this.dialogResult.indexOf(DataPickerDialog.Item_Seprator) >= 0)
                    secondPart = DataPickerDialog.Item_Seprator
                            + this.dialogResult.substring(this.dialogResult.indexOf(DataPickerDialog.Item_Seprator)
                                    + DataPickerDialog.Item_Seprator.length());
                else
                    secondPart = DataPickerDialog.Item_Seprator
                            + this.dialogResult;
            }

            this.dialogResult = newValue + secondPart;
        }
        else if (part == 0)
            this.dialogResult = newValue;
        else
        {
            if (this.dialogResult == null || this.dialogResult.trim().length() == 0)
                secondPart = DataPickerDialog.Item_Seprator;
            else
            {
                if (this.dialogResult.indexOf(DataPickerDialog.Item_Seprator) >= 0)
                    secondPart = this.dialogResult.substring(0,
                            this.dialogResult.indexOf(DataPickerDialog.Item_Seprator))
                            + DataPickerDialog.Item_Seprator;
                else
                    secondPart = this.dialogResult
                            + DataPickerDialog.Item_Seprator;
            }

            this.dialogResult = secondPart + newValue;
        }
    }

    /**
     * 更新当滚动数据之后设置对应的Sub项
     * 
     * @param sub
     * @param items
     */
    private void updateSubview(WheelView sub, Object items)
    {
        // Fills the sub wheel from a key's value. If the value yields no items, both the wheel's
        // old adapter and the result stay as they were.
        String[] subItems = this.getItemList(items);

        if (subItems == null || subItems.length == 0)
            return;
        else
        {
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
                    this.context, subItems);
            adapter.setTextSize(ScreenAdapter.getInstance()
                    .computeFontSize(22).intValue());
            sub.setViewAdapter(adapter);

            // The sub wheel starts at the first item unless some sub item's text appears inside
            // the source text, in which case the first such item is selected.
            int index = 0;
            sub.setCurrentItem(index);

            // 如果初始化有内部信息，则选择与当前文本内容相匹配的项
            if (this.originTextObj != null
                    && this.originTextObj.getText().toString() != null
                    && this.originTextObj.getText().toString().trim().length() != 0)
            {
                boolean isIn = false;

                for (String str : subItems)
                {
                    if (this.originTextObj.getText().toString().indexOf(str) >= 0)
                    {
                        isIn = true;
                        break;
                    }

                    index++;
                }

                if (!isIn)
                    index = 0;

                sub.setCurrentItem(index);
            }

            // Writes the chosen sub item after the separator, leaving the key part as it is.
            this.updateResult(1, subItems[index]);
        }
    }

    /**
     * 试图将指定的“项列表”数据对象转换为String[]表示的项列表
     * 
     * @param items
     * @return
     */
    @SuppressWarnings("unchecked")
    private String[] getItemList(Object items)
    {
        // Converts a comma String, a List of Strings or a String[] into an array. A null value, an
        // empty List or an empty array, or any other type, gives null. A String always splits into
        // at least one element, so "" yields an array holding one empty item.
        String[] stringItems = null;

        if (items == null)
            stringItems = null;
        else
        {
            if (items instanceof String)
                items = items.toString().split(",");

            if (items instanceof List<?>)
            {
                if (((List<?>) items).size() == 0)
                    return null;
                else
                {
                    items = ((List<Object>) items).toArray(new String[0]);
                }
            }

            if (items instanceof String[])
            {
                if (((String[]) items).length == 0)
                    stringItems = null;
                else
                    stringItems = (String[]) items;
            }
        }

        return stringItems;
    }

    /**
     * Builds the content every time it is called; show calls it only while the flag is false, so
     * calling it directly a second time adds the content again.
     */
    public void initialize()
    {
        this.initialDialog();
        this.initialized = true;
    }

    /**
     * The first call builds the content before showing the dialog, so initial data and source text
     * must be in place by then.
     */
    public void show()
    {
        if (!this.initialized)
            this.initialize();

        if (this.dialog != null)
            this.dialog.show();
    }

    public void dismiss()
    {
        if (this.dialog != null)
            this.dialog.dismiss();
    }

    /**
     * OK (id -1) copies the current result into the source view if one exists; Cancel leaves the
     * text alone, and both buttons close the dialog.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == -1)
        {
            if (this.originTextObj != null && this.dialogResult != null)
                this.originTextObj.setText(this.dialogResult);
        }

        if (this.dialog != null)
            this.dialog.dismiss();
    }
}
