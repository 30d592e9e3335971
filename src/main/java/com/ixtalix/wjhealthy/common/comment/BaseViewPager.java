/*
 * Lets a pager share swipes with the DragImageView stored in mCurrentView. Each touch or intercept
 * call first measures the finger's displacement from the ACTION_DOWN point. It then passes the
 * event to ViewPager only when pagerCanScroll() is true or the onLeftSide/onRightSide flag matches
 * the swipe direction. With mCurrentView null, each method returns false and only ACTION_UP
 * reaches ViewPager.
 */
package com.ixtalix.wjhealthy.common.comment;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixtalix.wjhealthy.common.DragImageView;

public class BaseViewPager extends ViewPager{

    public DragImageView mCurrentView;

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BaseViewPager(Context context) {
        super(context);
    }

    /**
     * Set on ACTION_DOWN; MOVE and UP measure from this point, so a down event must come first.
     */
    PointF last;                        //按下时的点坐标
    /**
     * 计算触摸点相对按下点的位移
     *
     * @param event
     * @return r[0] 表示x方向位移， r[1] 表示y方向位移；无位移可算时为null
     */
    private float[] handleMotionEvent(MotionEvent event) {
        float[] r=null;
        // A down at x=100 followed by a move to x=70 gives r[0] = -30. ACTION_DOWN and pointer
        // events return null.
        switch (event.getAction()&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                PointF point = new PointF(event.getX(0), event.getY(0));
                r= new float[]{point.x - last.x, point.y - last.y};
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                /**多点触控的时候返回null*/

                break;
            case MotionEvent.ACTION_DOWN:
                last = new PointF(event.getX(0), event.getY(0));

            default:
                break;
        }
        return r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The release always reaches ViewPager first, so it can end a drag even when the checks
        // below hold the event back.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(ev);
        }
        float[] v = handleMotionEvent(ev);
        boolean b = false;
        if(mCurrentView!=null){
            if(mCurrentView.pagerCanScroll()){
                b = super.onTouchEvent(ev);
            }else{
                // A finger moving left (v[0] < 0) passes only with onRightSide set, and one moving
                // right only with onLeftSide set. A null v, as on ACTION_DOWN, passes when either
                // flag is set.
                if(v!=null && mCurrentView.onRightSide && v[0]<0){
                    b = super.onTouchEvent(ev);
                }else if(v!=null &&  mCurrentView.onLeftSide && v[0]>0){
                    b = super.onTouchEvent(ev);
                }else if(v==null && ( mCurrentView.onLeftSide ||  mCurrentView.onRightSide)){
                    b = super.onTouchEvent(ev);
                }
            }
        }
        return b;
    }

    /**
     * Applies the same rule as onTouchEvent to decide whether the pager takes the gesture from its
     * child.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(ev);
        }
        float[] v = handleMotionEvent(ev);
        boolean b = false;
        if(mCurrentView!=null){
            if(mCurrentView.pagerCanScroll()){
                b = super.onInterceptTouchEvent(ev);
            }else{
                if(v!=null && mCurrentView.onRightSide && v[0]<0){
                    b = super.onInterceptTouchEvent(ev);
                }else if(v!=null && mCurrentView.onLeftSide && v[0]>0){
                    b = super.onInterceptTouchEvent(ev);
                }else if(v==null && ( mCurrentView.onLeftSide || mCurrentView.onRightSide)){
                    b = super.onInterceptTouchEvent(ev);
                }
            }
        }
        return b;
    }
}
