/*
 * Lets other objects watch raw touches on a container. Listeners join and leave through the
 * synchronized add and remove methods, and each dispatched MotionEvent goes to every non-null
 * listener in the order they joined, before normal FrameLayout dispatch.
 */
package com.alnora.gzhgspb.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameLayout that forwards every touch event it dispatches to the
 * registered {@link OnGoogleMapTouchListener}s.
 */
public class TouchableWrapper extends FrameLayout
{
  private List<OnGoogleMapTouchListener> listenList
      = new ArrayList<OnGoogleMapTouchListener>();

  /**
   * A listener that is already registered is not added again, so it receives each event only once.
   */
  public synchronized void addListener(OnGoogleMapTouchListener listen)
  {
    if (!this.listenList.contains(listen))
    {
      this.listenList.add(listen);
    }
  }

  public synchronized void removeListener(OnGoogleMapTouchListener listen)
  {
    if (this.listenList.contains(listen))
    {
      this.listenList.remove(listen);
    }
  }

  public TouchableWrapper(Context context)
  {
    super(context);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    //开放事件传递切入点
    onDispatchTouchEvent(ev);
    // Listeners see the event before the child views do, but they cannot consume it, and the
    // return value comes only from FrameLayout.
    return super.dispatchTouchEvent(ev);
  }

  public void onDispatchTouchEvent(MotionEvent ev)
  {
    for (int i = 0; i < this.listenList.size(); i++)
    {
      if (this.listenList.get(i) != null)
      {
        this.listenList.get(i).dispatchTouchEvent(ev);
      }
    }
  }

  public interface OnGoogleMapTouchListener
  {
    public void dispatchTouchEvent(MotionEvent ev);
  }
}
