package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.WindowManager;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelHoleIn;

/**
 * Moves the object element of a hole game by device tilt, keeps it inside the view, and runs the
 * action of a hole or goal it reaches.
 */
public final class AccelHoleListener
  implements SensorEventListener
{
  private MOMLUIAccelHoleIn hole;

  public AccelHoleListener(MOMLUIAccelHoleIn paramMOMLUIAccelHoleIn)
  {
    this.hole = paramMOMLUIAccelHoleIn;
  }

  @Override
  public final void onAccuracyChanged(Sensor paramSensor, int paramInt)
  {
  }

  @Override
  public final void onSensorChanged(SensorEvent paramSensorEvent)
  {
    // Rotations 0 and 2 use the raw sensor x and y.
    float f4 = paramSensorEvent.values[0];
    float f5 = paramSensorEvent.values[1];
    int i = ((WindowManager)this.hole.getContext().getSystemService("window")).getDefaultDisplay().getRotation();
    // Map the sensor axes onto the screen axes for landscape rotations
    if (i == 1)
    {
      f4 = -paramSensorEvent.values[1];
      f5 = paramSensorEvent.values[0];
    }
    else if (i == 3)
    {
      f4 = paramSensorEvent.values[1];
      f5 = -paramSensorEvent.values[0];
    }
    // Each event moves the object 5 percent of the view per 9.8 of reading; a reading of 4.9 moves
    // it 2.5 percent. A positive x moves it left.
    MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent -= 5.0F * (f4 / 9.8F);
    MOMLUIAccelHoleIn.getObjectImage(hole).topPercent += 5.0F * (f5 / 9.8F);
    // Clamps left into 0 to 100 minus width so the object stays fully inside. The max runs last,
    // so a width over 100 ends at 0.
    MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent = Math.min(MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent, 100.0F - MOMLUIAccelHoleIn.getObjectImage(hole).widthPercent);
    MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent = Math.max(MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent, 0.0F);
    MOMLUIAccelHoleIn.getObjectImage(hole).topPercent = Math.min(MOMLUIAccelHoleIn.getObjectImage(hole).topPercent, 100.0F - MOMLUIAccelHoleIn.getObjectImage(hole).heightPercent);
    MOMLUIAccelHoleIn.getObjectImage(hole).topPercent = Math.max(MOMLUIAccelHoleIn.getObjectImage(hole).topPercent, 0.0F);
    // Everything is laid out again on every event, so positions follow the current view size.
    MOMLUIAccelHoleIn.getObjectImage(hole).layout();
    for (int j = 0; j < MOMLUIAccelHoleIn.getHoles(hole).size(); j++)
      ((HoleItem)MOMLUIAccelHoleIn.getHoles(hole).get(j)).layout();
    for (int j = 0; j < MOMLUIAccelHoleIn.getGoals(hole).size(); j++)
      ((HoleItem)MOMLUIAccelHoleIn.getGoals(hole).get(j)).layout();
    // The object overlaps a hole's area shrunk by its margin
    if (MOMLUIAccelHoleIn.isRunning(hole))
    {
      for (int k = 0; k < MOMLUIAccelHoleIn.getHoles(hole).size(); k++)
      {
        HoleItem localHoleItem2 = (HoleItem)MOMLUIAccelHoleIn.getHoles(hole).get(k);
        if ((MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent + MOMLUIAccelHoleIn.getObjectImage(hole).widthPercent > localHoleItem2.leftPercent + localHoleItem2.margin) && (MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent < localHoleItem2.leftPercent + localHoleItem2.widthPercent - localHoleItem2.margin) && (MOMLUIAccelHoleIn.getObjectImage(hole).topPercent + MOMLUIAccelHoleIn.getObjectImage(hole).heightPercent > localHoleItem2.topPercent + localHoleItem2.margin) && (MOMLUIAccelHoleIn.getObjectImage(hole).topPercent < localHoleItem2.topPercent + localHoleItem2.heightPercent - localHoleItem2.margin))
        {
          // A hit stops sensor updates and clears the running flag, so the goal check below is
          // skipped for this event.
          MOMLUIAccelHoleIn.getSensorManager(hole).unregisterListener(this);
          MOMLUIAccelHoleIn.clearRunning(hole);
          this.hole.runAction(localHoleItem2.action);
        }
      }
    }
    // The object lies inside a goal's area grown by its margin
    if (MOMLUIAccelHoleIn.isRunning(hole))
    {
      for (int m = 0; m < MOMLUIAccelHoleIn.getGoals(hole).size(); m++)
      {
        HoleItem localHoleItem1 = (HoleItem)MOMLUIAccelHoleIn.getGoals(hole).get(m);
        // The left and top edges are inclusive; the right and bottom edges are strict.
        if ((MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent >= localHoleItem1.leftPercent - localHoleItem1.margin) && (MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent + MOMLUIAccelHoleIn.getObjectImage(hole).widthPercent < localHoleItem1.leftPercent + localHoleItem1.widthPercent + localHoleItem1.margin) && (MOMLUIAccelHoleIn.getObjectImage(hole).topPercent >= localHoleItem1.topPercent - localHoleItem1.margin) && (MOMLUIAccelHoleIn.getObjectImage(hole).topPercent + MOMLUIAccelHoleIn.getObjectImage(hole).heightPercent < localHoleItem1.topPercent + localHoleItem1.heightPercent + localHoleItem1.margin))
        {
          MOMLUIAccelHoleIn.getSensorManager(hole).unregisterListener(this);
          MOMLUIAccelHoleIn.clearRunning(hole);
          this.hole.runAction(localHoleItem1.action);
        }
      }
    }
  }
}
