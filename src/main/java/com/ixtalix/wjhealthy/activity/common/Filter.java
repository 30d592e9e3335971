/*
 * Builds popups on the given Activity for picking a disease with its department and
 * sub-department, a picture type, a single list item, a date, a hospital, or a consultation
 * department, and reports each choice through OnResultBackListener. Each init or pop method
 * inflates a layout, wraps it in a BasePopupWindow and fills WheelViews or ListViews from the
 * lists passed in. It then wires scroll, item-click and confirm handlers to that content. The
 * cascading pickers keep their currently shown middle-level list in the shared departList field,
 * so their handlers always see the list set by the most recent picker or scroll. Methods that call
 * the stored listener need setListener first; the rest take their own listener argument.
 */
package com.ixtalix.wjhealthy.activity.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.adapter.CityAdapter;
import com.ixtalix.wjhealthy.adapter.HospitalAdapter;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.ui.BasePopupWindow;
import com.ixtalix.wjhealthy.commontools.ui.wheelview.OnWheelScrollListener;
import com.ixtalix.wjhealthy.commontools.ui.wheelview.WheelView;
import com.ixtalix.wjhealthy.commontools.ui.wheelview.adapter.ArrayWheelAdapter;
import com.ixtalix.wjhealthy.commontools.utils.DateUtil;
import com.ixtalix.wjhealthy.model.Country;
import com.ixtalix.wjhealthy.model.Hospital;
import com.ixtalix.wjhealthy.model.MCity;
import com.ixtalix.wjhealthy.model.MDepartment;
import com.ixtalix.wjhealthy.model.MDepartmentSub;
import com.ixtalix.wjhealthy.model.MDisease;
import com.ixtalix.wjhealthy.model.MSimpleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance can open many pickers over its life; each new picker overwrites the wheel fields,
 * departList and mDepart, while the stored listener persists between calls.
 */
public class Filter {

    /**
     * Host Activity: it supplies the inflater and the adapters' context. initDisease, initPicType,
     * initHospital and initConsultDepart check isFinishing on it before showing anything.
     */
    private Activity mContext;
    /**
     * Middle level of whichever cascading picker ran last: a disease's departments in initDisease,
     * or a city's counties in popHospital and initHospital. Handlers read this field when an event
     * fires, so a later picker replaces the list an earlier picker's handlers see.
     */
    private List<Object> departList;
    /**
     * Kept as fields rather than locals, so initDisease's confirm handler reads whichever wheels
     * were inflated most recently; initConsultDepart reassigns department and subDepart.
     */
    private WheelView disease;
    private WheelView department;
    private WheelView subDepart;
    /**
     * Shared callback used by initDisease, initPicType, initComboPicker and initDatePicker; the
     * other pickers take a listener argument and ignore this one.
     */
    private OnResultBackListener listener;

    /**
     * 结果反馈
     */
    public interface OnResultBackListener {
        /**
         * Any argument may be null. initDisease reports a disease alone after a disease scroll, a
         * department alone after a department scroll, a sub-department alone after a sub scroll,
         * and on confirm whichever levels it could resolve. The consultation pickers always pass a
         * null disease.
         */
        public void onBack(MDisease disease, MDepartment department, MDepartmentSub subDepart);

        /**
         * Generic result: initComboPickerObject passes the chosen list item, initDatePicker a
         * year-month-day string, and popHospital and initHospital a Hospital.
         */
        public void onBack(Object obj);

        /**
         * 图片类型反馈结果
         *
         * @param result
         */
        public void onPictypeBack(MSimpleModel result);
    }

    /**
     * Must be called before initDisease, initPicType or initDatePicker, whose handlers call the
     * stored listener without a null check; initComboPicker skips the callback when it is null.
     */
    public void setListener(OnResultBackListener listener) {
        this.listener = listener;
    }



    /**
     * Only stores the Activity; no popup or view exists until one of the init or pop methods runs.
     */
    public Filter(Activity context) {
        super();
        this.mContext = context;
    }

    /**
     * 初始化疾病、科室
     *
     * @param ll
     * @param diseaseList
     */
    public void initDisease(View ll, final List<Object> diseaseList,
                            final List<Object> deptList) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.wheel_layout, null);
        disease = (WheelView) view.findViewById(R.id.disease);
        department = (WheelView) view.findViewById(R.id.department);
        subDepart = (WheelView) view.findViewById(R.id.sub_department);


        // The window is created before the finishing check, but it is only shown, and only gets
        // adapters and handlers, while the Activity is alive.
        final BasePopupWindow window = new BasePopupWindow(mContext, view, R.style.AnimBottom, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (null != mContext && !mContext.isFinishing()) {
            window.showAtLocation(ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            ImageView btnOver = (ImageView) view.findViewById(R.id.btn_over);
            btnOver.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Positions are read from the wheel fields at click time, not captured when
                    // the popup was built.
                    int indexDisease = disease.getCurrentItem();
                    int indexDepartment = department.getCurrentItem();
                    int indexSubDepart = subDepart.getCurrentItem();
                    // Wheel indices are positions in the lists passed in, so diseaseList must not
                    // change while the popup is open. An empty list closes with no callback.
                    if (indexDisease >= diseaseList.size()) {
                        window.dismiss();
                        return;
                    }
                    // The department position is applied to this disease's own departmentList,
                    // which is what the department wheel shows. If the wheel points past that
                    // list, the disease is reported alone.
                    MDisease disease = (MDisease) diseaseList.get(indexDisease);
                    if (indexDepartment >= disease.departmentList.size()) {
                        listener.onBack(disease, null, null);
                        window.dismiss();
                    } else {
                        // Sub-departments come not from this department object but from the
                        // deptList entry with the same deptId. This loop does not break, so if two
                        // entries share a deptId the last one wins. With no match, or a sub
                        // position past its subList, sub stays null.
                        MDepartment depart = (MDepartment) disease.departmentList.get(indexDepartment);
                        MDepartmentSub sub = null;
                        for (int i = 0; i < deptList.size(); i++) {
                            MDepartment d = (MDepartment) deptList.get(i);
                            if (d.deptId == depart.deptId) {
                                if (indexSubDepart < d.subList.size()) {
                                    sub = (MDepartmentSub) d.subList.get(indexSubDepart);
                                }
                            }
                        }
                        listener.onBack(disease, depart, sub);
                        window.dismiss();
                    }
                }
            });


            disease.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, diseaseList.toArray()));
            // diseaseList must be non-null because it is converted to an array just above. The
            // initial state matches what a disease scroll sets up for item 0: the first disease's
            // departments, then the subs of its first department found in deptList by deptId.
            if (diseaseList != null && !diseaseList.isEmpty()) {
                MDisease md = (MDisease) diseaseList.get(0);
                departList = md.departmentList;
                department.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, departList.toArray()));
                if (md.departmentList != null && !md.departmentList.isEmpty()) {
                    MDepartment dept = (MDepartment) md.departmentList.get(0);
                    for (int i = 0; i < deptList.size(); i++) {
                        MDepartment d = (MDepartment) deptList.get(i);
                        if (dept.deptId == d.deptId) {
                            // Stops at the first matching deptId; with no match, the sub wheel is
                            // left without an adapter.
                            subDepart.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, d.subList.toArray()));
                            break;
                        }
                    }
                }
            }


            // 疾病滚动监听
            disease.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    // Reports the disease alone as soon as scrolling settles, before confirm, so
                    // the listener can get several onBack calls during one popup.
                    int index = wheel.getCurrentItem();
                    MDisease md = (MDisease) diseaseList.get(index);
                    listener.onBack(md, null, null);
                    // Swaps the department wheel to the new disease's list. The confirm handler's
                    // bounds check against departmentList covers a wheel position left past the
                    // new list's end.
                    departList = md.departmentList;
                    department.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, departList.toArray()));
                    department.invalidate();
                    if (!md.departmentList.isEmpty()) {
                        MDepartment d = (MDepartment) departList.get(0);
                        for (int i = 0; i < deptList.size(); i++) {
                            // mDepart is a field so the sub-department scroll listener can read
                            // this match. With no match it ends on the last entry examined, and it
                            // is unchanged when deptList is empty.
                            mDepart = (MDepartment) deptList.get(i);
                            if (d.deptId == mDepart.deptId) {
                                subDepart.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, mDepart.subList.toArray()));
                                subDepart.invalidate();
                                break;
                            }
                        }
                    } else {
                        // A disease with no departments empties the sub wheel, so subs of the
                        // previous disease are not left showing.
                        subDepart.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, new Object[0]));
                    }
                }
            });


            // 分科监听滚动
            department.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }


                @Override
                public void onScrollingFinished(WheelView wheel) {
                    int index = wheel.getCurrentItem();
                    // Guards against a position past a shorter departList, which a disease scroll
                    // or another picker may have set.
                    if (departList == null || index < 0 || index >= departList.size())
                        return;
                    MDepartment mdept = (MDepartment) departList.get(index);
                    // Reports the department alone, again before confirm.
                    listener.onBack(null, mdept, null);
                    int deptId = mdept.deptId;
                    for (int i = 0; i < deptList.size(); i++) {
                        mDepart = (MDepartment) deptList.get(i);
                        if (deptId == mDepart.deptId) {
                            subDepart.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, mDepart.subList.toArray()));
                            subDepart.invalidate();
                            break;
                        }
                    }
                    // The sub wheel gets a scroll listener only here, so sub-department scrolls
                    // report nothing until the department wheel has been scrolled at least once.
                    subDepart.addScrollingListener(new OnWheelScrollListener() {

                        @Override
                        public void onScrollingStarted(WheelView wheel) {

                        }

                        @Override
                        public void onScrollingFinished(WheelView wheel) {
                            int index = wheel.getCurrentItem();
                            // Reads the mDepart field at event time, so it follows the latest
                            // disease or department scroll; a position past that subList reports
                            // nothing.
                            if (index < mDepart.subList.size()) {
                                MDepartmentSub sub = (MDepartmentSub) mDepart.subList.get(index);
                                listener.onBack(null, null, sub);
                            }
                        }
                    });
                }
            });
        }
    }

    private MDepartment mDepart;

    /**
     * Single-wheel picker; items are cast to MSimpleModel when reported, so the list must hold
     * only MSimpleModel. A null list opens no popup.
     */
    public void initPicType(View ll, final List<Object> picTypeList) {
        if (null == picTypeList) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.wheel_single, null);
        final WheelView picType;
        picType = (WheelView) view.findViewById(R.id.value);
        final BasePopupWindow window = new BasePopupWindow(mContext, view, R.style.AnimBottom, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (null != mContext && !mContext.isFinishing()) {
            window.showAtLocation(ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            picType.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, picTypeList.toArray()));

            ImageView btnOver = (ImageView) view.findViewById(R.id.btn_over);
            btnOver.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The popup closes before the bounds check, so an out-of-range position closes
                    // it with no result.
                    window.dismiss();
                    int index = picType.getCurrentItem();
                    if (index >= picTypeList.size())
                        return;
                    Object o = picTypeList.get(index);
                    listener.onPictypeBack((MSimpleModel) o);
                }
            });
            picType.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    // Each settled scroll reports immediately, so a confirm tap after scrolling
                    // sends the same item a second time.
                    int index = wheel.getCurrentItem();
                    Object o = picTypeList.get(index);
                    listener.onPictypeBack((MSimpleModel) o);
                }
            });
        }
    }

    /**
     * Same flow as initPicType with a typed list, except the popup is shown without the
     * isFinishing check and a null stored listener is skipped.
     */
    public void initComboPicker(View ll, final List<MSimpleModel> tag) {
        if (null == tag) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.wheel_single, null);
        final WheelView wlvValue = (WheelView) view.findViewById(R.id.value);
        final BasePopupWindow window = new BasePopupWindow(mContext, view, R.style.AnimBottom, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.showAtLocation(ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        wlvValue.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, tag.toArray()));
        ImageView btnOver = (ImageView) view.findViewById(R.id.btn_over);
        btnOver.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
                int index = wlvValue.getCurrentItem();
                if (index >= tag.size())
                    return;
                Object o = tag.get(index);
                if (listener != null) {
                    listener.onPictypeBack((MSimpleModel) o);
                }
            }
        });
        wlvValue.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int index = wheel.getCurrentItem();
                MSimpleModel o = tag.get(index);
                if (listener != null) {
                    listener.onPictypeBack(o);
                }
            }
        });
    }

    /**
     * Generic single-wheel picker. The listener argument shadows the stored field, and both
     * confirm and each settled scroll send the raw list item through onBack(Object).
     */
    public void initComboPickerObject(View ll, final List<Object> tag, final OnResultBackListener listener) {
        if (null == tag) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.wheel_single, null);
        final WheelView wlvValue = (WheelView) view.findViewById(R.id.value);
        final BasePopupWindow window = new BasePopupWindow(mContext, view, R.style.AnimBottom, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.showAtLocation(ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        wlvValue.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, tag.toArray()));
        ImageView btnOver = (ImageView) view.findViewById(R.id.btn_over);
        btnOver.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
                int index = wlvValue.getCurrentItem();
                if (index >= tag.size())
                    return;
                Object o = tag.get(index);
                if (listener != null) {
                    listener.onBack(o);
                }
            }
        });
        wlvValue.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int index = wheel.getCurrentItem();
                Object o = tag.get(index);
                if (listener != null) {
                    listener.onBack(o);
                }
            }
        });
    }

    /**
     * 选择日期
     *
     * @param ll
     */
    public void initDatePicker(View ll) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.wheel_date_picker, null);

        final WheelView yearPicker = (WheelView) view.findViewById(R.id.wlv_year);
        final WheelView monthPicker = (WheelView) view.findViewById(R.id.wlv_month);
        final WheelView dayPicker = (WheelView) view.findViewById(R.id.wlv_day);

        final BasePopupWindow window = new BasePopupWindow(mContext, view, R.style.AnimBottom, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.showAtLocation(ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Year, month and day come from DateUtil as strings and are parsed to int below; month and
        // day are one-based.
        String year = DateUtil.getCurrentDate("yyyy");
        String month = DateUtil.getCurrentDate("MM");
        String day = DateUtil.getCurrentDate("dd");
        final ArrayList<String> yearlst = new ArrayList<String>();
        final ArrayList<String> monthlst = new ArrayList<String>();
        final ArrayList<String> daylst = new ArrayList<String>();
        // Years run downward from the current year plus 50 to 1950. If the current year is Y, the
        // list starts Y+50, Y+49, and so on, so position 50 holds Y.
        for (int i = Integer.parseInt(year) + 50; i >= 1950; i--) {
            yearlst.add(i + "");
        }
        // Months are "1" to "12" without zero padding, so a month's wheel position is its number
        // minus one.
        for (int i = 1; i <= 12; i++) {
            monthlst.add(i + "");
        }
        // Starts with the current month's days. The list is rebuilt to the chosen month's length
        // after the year or month wheel is scrolled.
        for (int i = 1; i <= DateUtil.getNumberOfDay(Integer.parseInt(year), Integer.parseInt(month)); i++) {
            daylst.add(i + "");
        }

        yearPicker.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, yearlst.toArray()));
        monthPicker.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, monthlst.toArray()));
        dayPicker.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, daylst.toArray()));
        // Preselects today: position 50 is the current year, and month and day go from one-based
        // values to zero-based positions. For example, month 3 and day 5 select positions 2 and 4.
        yearPicker.setCurrentItem(50);
        monthPicker.setCurrentItem(Integer.parseInt(month) - 1);
        dayPicker.setCurrentItem(Integer.parseInt(day) - 1);

        ImageView btnOver = (ImageView) view.findViewById(R.id.btn_over);
        btnOver.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                int yearindex = yearPicker.getCurrentItem();
                int monthindex = monthPicker.getCurrentItem();
                int dayindex = dayPicker.getCurrentItem();

                // The result is built from the displayed strings, so it has no zero padding: year
                // Y, month 3 and day 5 give "Y-3-5".
                Object y = yearlst.get(yearindex);
                Object m = monthlst.get(monthindex);
                Object d = daylst.get(dayindex);
                String o = y + "-" + m + "-" + d;
                // Uses the stored listener, so setListener must have been called before this
                // picker opened.
                listener.onBack(o);
            }
        });
        yearPicker.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Recomputes the day count for the chosen year and month from
                // DateUtil.getNumberOfDay, which takes both, and rebuilds the day wheel.
                String year = yearlst.get(yearPicker.getCurrentItem());
                String month = monthlst.get(monthPicker.getCurrentItem());
                int numberofday = DateUtil.getNumberOfDay(Integer.parseInt(year), Integer.parseInt(month));
                // daylst is cleared and refilled rather than replaced because it is final and the
                // confirm handler reads this same list object.
                daylst.clear();
                for (int i = 1; i <= numberofday; i++) {
                    daylst.add(i + "");
                }
                dayPicker.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, daylst.toArray()));
            }
        });
        monthPicker.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Same rebuild as the year handler, since a change to either wheel can change the
                // number of days.
                String year = yearlst.get(yearPicker.getCurrentItem());
                String month = monthlst.get(monthPicker.getCurrentItem());
                int numberofday = DateUtil.getNumberOfDay(Integer.parseInt(year), Integer.parseInt(month));
                daylst.clear();
                for (int i = 1; i <= numberofday; i++) {
                    daylst.add(i + "");
                }
                dayPicker.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, daylst.toArray()));
            }
        });

        // Day scrolls need no action; the day is read only when confirm is tapped.
        dayPicker.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });

    }

    /**
     * Drop-down with three lists: cities, the chosen city's counties, and the chosen county's
     * hospitals. Only a hospital tap reports a result and closes the popup, through the listener
     * argument rather than the stored one.
     */
    public void popHospital(View ll, final List<MCity> cityList, final OnResultBackListener listener) {
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.list_view_hospital, null);
        final BasePopupWindow popwindow = new BasePopupWindow(mContext, view);
        final ListView listViewCity = (ListView) view.findViewById(R.id.list_view_city);
        final ListView listViewCounty = (ListView) view.findViewById(R.id.list_view_country);
        final ListView listViewHospital = (ListView) view.findViewById(R.id.list_view_hospital);
        final CityAdapter<MCity> cityAdapter = new CityAdapter<MCity>(mContext, cityList);
        listViewCity.setAdapter(cityAdapter);
        popwindow.showAsDropDown(ll);


        // Preloads the first city's counties into departList and the first county's hospitals, the
        // same content a tap on the first city would show.
        if (cityList != null && !cityList.isEmpty()) {
            MCity mc = cityList.get(0);
            departList = mc.list;
            final CityAdapter<Object> countryAdapter = new CityAdapter<Object>(mContext, departList);
            listViewCounty.setAdapter(countryAdapter);
            if (departList != null && !departList.isEmpty()) {
                Country country = (Country) departList.get(0);
                if (!country.list.isEmpty()) {
                    listViewHospital.setAdapter(new CityAdapter<Object>(mContext, country.list));
                }
            }
        }
        listViewCity.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The row id, not the position argument, is used as the index into cityList.
                MCity mc = cityList.get((int) arg3);
                departList = mc.list;
                cityAdapter.setCurrent((int) arg3);
                cityAdapter.notifyDataSetChanged();
                final CityAdapter<Object> countryAdapter = new CityAdapter<Object>(mContext, departList);
                listViewCounty.setAdapter(countryAdapter);
                // Hospitals switch to the new city's first county. If the city has no counties or
                // that county's list is null, the hospital list keeps its previous contents.
                if (!departList.isEmpty()) {
                    Country country = (Country) departList.get(0);
                    if (country.list != null) {
                        listViewHospital.setAdapter(new CityAdapter<Object>(mContext, country.list));
                    }
                }
            }
        });
        listViewCounty.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The county row id is checked against departList, which the latest city tap set.
                if (departList == null || arg3 < 0 || arg3 >= departList.size())
                    return;
                ((CityAdapter) listViewCounty.getAdapter()).setCurrent((int) arg3);
                ((CityAdapter) listViewCounty.getAdapter()).notifyDataSetChanged();
                Country country = (Country) departList.get((int) arg3);
                if (country.list != null) {
                    listViewHospital.setAdapter(new CityAdapter<Object>(mContext, country.list));
                }
            }
        });
        listViewHospital.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The result is read from the tapped row's views by getData, not from the data
                // lists; the popup closes even when getData reports nothing.
                getData(arg1, listener);
                popwindow.dismiss();
            }
        });
    }

    /**
     * Builds a Hospital from the row's item_id and item_name TextViews. A row without an item_id
     * view reports nothing, and id text that is not a decimal integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    private void getData(View view, OnResultBackListener listener) {
        TextView tvItemId = (TextView) view.findViewById(R.id.item_id);
        if (tvItemId != null) {
            TextView tvItemName = (TextView) view.findViewById(R.id.item_name);
            String idStr = tvItemId.getText().toString();
            String name = tvItemName.getText().toString();
            Hospital h = new Hospital();
            h.id = Integer.valueOf(idStr);
            h.name = name;
            listener.onBack(h);
        }
    }

    /**
     * Last department index tapped in popConsultDepart.
     */
    private int current;

    /**
     * Wheels of the latest initHospital popup; getHospitalFinishData reads their positions when
     * confirm is tapped.
     */
    private WheelView cityView;
    private WheelView countryView;
    private WheelView hospitalView;


    /**
     * Wheel version of the hospital picker, reusing wheel_layout so its disease, department and
     * sub_department wheels hold cities, counties and hospitals. Nothing is reported while
     * scrolling. Confirm resolves all three positions in getHospitalFinishData and closes the
     * popup whether or not a hospital was found.
     */
    public void initHospital(View ll, final List<MCity> cityList, final OnResultBackListener listener) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.wheel_layout, null);
        cityView = (WheelView) view.findViewById(R.id.disease);
        countryView = (WheelView) view.findViewById(R.id.department);
        hospitalView = (WheelView) view.findViewById(R.id.sub_department);


        // As in initDisease, the popup is shown and wired only while the Activity is alive.
        final BasePopupWindow window = new BasePopupWindow(mContext, view, R.style.AnimBottom, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (null != mContext && !mContext.isFinishing()) {
            window.showAtLocation(ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            ImageView btnOver = (ImageView) view.findViewById(R.id.btn_over);
            btnOver.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getHospitalFinishData(cityList, listener);
                    window.dismiss();
                }
            });


            // cityList must be non-null: it is converted to an array before the emptiness check
            // below.
            cityView.setViewAdapter(new HospitalAdapter<Object>(mContext, cityList.toArray()));
            if (cityList != null && !cityList.isEmpty()) {
                MCity mc = cityList.get(0);
                departList = mc.list;
                countryView.setViewAdapter(new HospitalAdapter<Object>(mContext, departList.toArray()));
                if (departList != null && !departList.isEmpty()) {
                    Country country = (Country) departList.get(0);
                    if (country.list.isEmpty()) {
                        // A first county without hospitals gets a one-element array holding null,
                        // so the wheel has one item. Confirm still reports nothing, because
                        // getHospitalFinishData checks country.list, not the wheel.
                        hospitalView.setViewAdapter(new HospitalAdapter<Object>(mContext, new Object[1]));
                    } else {
                        hospitalView.setViewAdapter(new HospitalAdapter<Object>(mContext, country.list.toArray()));
                    }
                }
            }

            // 城市
            cityView.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    int index = wheel.getCurrentItem();
                    // The position comes from the city wheel, whose adapter holds exactly the
                    // elements of cityList.
                    MCity mc = cityList.get(index);
                    departList = mc.list;
                    countryView.setViewAdapter(new HospitalAdapter<Object>(mContext, departList.toArray()));
                    countryView.invalidate();
                    // Hospitals reset to the new city's first county, or to an empty wheel when
                    // the city or that county has none, so the previous city's hospitals do not
                    // stay.
                    if (!departList.isEmpty()) {
                        Country country = (Country) departList.get(0);
                        if (!country.list.isEmpty()) {
                            hospitalView.setViewAdapter(new HospitalAdapter<Object>(mContext, country.list.toArray()));
                        } else {
                            hospitalView.setViewAdapter(new HospitalAdapter<Object>(mContext, new Object[0]));
                        }
                    } else {
                        hospitalView.setViewAdapter(new HospitalAdapter<Object>(mContext, new Object[0]));
                    }
                    hospitalView.invalidate();
                }
            });


            // 区县
            countryView.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }


                @Override
                public void onScrollingFinished(WheelView wheel) {
                    int index = wheel.getCurrentItem();
                    // departList was set by the latest city scroll, so the county position is
                    // checked against it before use.
                    if (departList == null || index < 0 || index >= departList.size())
                        return;
                    Country country = (Country) departList.get(index);
                    if (!country.list.isEmpty()) {
                        hospitalView.setViewAdapter(new HospitalAdapter<Object>(mContext, country.list.toArray()));
                    } else {
                        hospitalView.setViewAdapter(new HospitalAdapter<Object>(mContext, new Object[0]));
                    }
                    hospitalView.invalidate();
                    hospitalView.addScrollingListener(new OnWheelScrollListener() {

                        @Override
                        public void onScrollingStarted(WheelView wheel) {

                        }

                        @Override
                        public void onScrollingFinished(WheelView wheel) {
                        }
                    });
                }
            });
        }
    }

    /**
     * Walks city, county and hospital, using the three wheel positions against cityList directly
     * rather than departList, and returns with no callback at the first empty list or out-of-range
     * position. For example, a city with counties [A, B] and the county wheel at position 2 stops
     * at the county check.
     */
    private void getHospitalFinishData(
            final List<MCity> cityList,
            final OnResultBackListener listener) {

        int indexCity = cityView.getCurrentItem();
        int indexCountry = countryView.getCurrentItem();
        int indexHospital = hospitalView.getCurrentItem();

        if (indexCity >= cityList.size()) {
            return;
        }
        MCity city = cityList.get(indexCity);
        if (city.list.isEmpty()) {
            return;
        }
        if (indexCountry >= city.list.size()) {
            return;
        }
        Country country = (Country) city.list.get(indexCountry);
        if (country.list.isEmpty()) {
            return;
        }
        if (indexHospital >= country.list.size()) {
            return;
        }
        Hospital h = (Hospital) country.list.get(indexHospital);
        if (listener != null) {
            listener.onBack(h);
        }

    }

    /**
     * 在线问答科室
     *
     * @param ll
     * @param deptList
     * @param listener
     */
    public void initConsultDepart(View ll, final List<MDepartment> deptList, final OnResultBackListener listener) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.wheel_two, null);
        // Overwrites the department and subDepart fields that initDisease's handlers also read.
        department = (WheelView) view.findViewById(R.id.department);
        subDepart = (WheelView) view.findViewById(R.id.sub_department);


        final BasePopupWindow window = new BasePopupWindow(mContext, view, R.style.AnimBottom, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (null != mContext && !mContext.isFinishing()) {
            window.showAtLocation(ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            ImageView btnOver = (ImageView) view.findViewById(R.id.btn_over);
            btnOver.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes first, so a department position past deptList closes the popup with
                    // no result. A sub position past the chosen department's subList reports the
                    // department with a null sub, as after moving to a department with fewer subs.
                    window.dismiss();
                    int deptIndex = department.getCurrentItem();
                    int subIndex = subDepart.getCurrentItem();
                    if (deptIndex < 0 || deptIndex >= deptList.size())
                        return;
                    MDepartment dept = deptList.get(deptIndex);
                    MDepartmentSub sub = null;
                    if (subIndex >= 0 && subIndex < dept.subList.size()) {
                        sub = (MDepartmentSub) dept.subList.get(subIndex);
                    }
                    // Uses the listener argument; the disease slot is always null here.
                    listener.onBack(null, dept, sub);

                }
            });
            department.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, deptList.toArray()));
            // With an empty deptList the sub wheel has no adapter, and confirm then reports
            // nothing.
            if (!deptList.isEmpty()) {
                subDepart.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, deptList.get(0).subList.toArray()));
            }


            // 分科监听滚动
            department.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }


                @Override
                public void onScrollingFinished(WheelView wheel) {
                    int index = wheel.getCurrentItem();
                    if (deptList == null || index < 0 || index >= deptList.size())
                        return;
                    // Only the sub wheel is refreshed; nothing is reported until confirm.
                    subDepart.setViewAdapter(new ArrayWheelAdapter<Object>(mContext,
                            deptList.get(index).subList.toArray()));
                }
            });
        }

    }

    /**
     * 在线问答科室
     *
     * @param ll
     * @param deptList
     * @param listener
     */
    public void popConsultDepart(View ll, final List<MDepartment> deptList, final OnResultBackListener listener) {

        // Single-column list: the right list is hidden. A department tap reports it with null
        // disease and sub, then closes the popup.
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.list_view_left_right, null);
        final BasePopupWindow popwindow = new BasePopupWindow(mContext, view);
        final ListView listViewLeft = (ListView) view.findViewById(R.id.list_view_left);
        final ListView listViewRight = (ListView) view.findViewById(R.id.list_view_right);

        listViewRight.setVisibility(View.GONE);

        final CityAdapter<MDepartment> leftAdapter = new CityAdapter<MDepartment>(mContext, deptList);
        listViewLeft.setAdapter(leftAdapter);
        popwindow.showAsDropDown(ll);
        listViewLeft.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The row id is used as the index; an id at or past deptList's size is ignored.
                if (arg3 >= deptList.size()) {
                    return;
                }
                leftAdapter.setCurrent((int) arg3);
                leftAdapter.notifyDataSetChanged();
                MDepartment d = deptList.get((int) arg3);
                listener.onBack(null, d, null);
                popwindow.dismiss();
                current = (int) arg3;
            }
        });

    }

}
