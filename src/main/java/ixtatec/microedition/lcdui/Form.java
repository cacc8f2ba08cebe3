/*
 * Builds a form whose two gauges set the device backlight, one on a 0-100 scale and one on 0-10,
 * both seeded from the static iLight. Moving either gauge updates iLight, mirrors it onto the
 * other gauge and passes it to setLights.
 */
package ixtatec.microedition.lcdui;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

import unnamed.Static;

public class Form extends javax.microedition.lcdui.Form implements ItemStateListener
{
   /**
    * Light level on the 0-100 scale, shared by all instances.
    */
   public static int iLight;

   static
   {
      Static.regClass(48);
      cinitclone();
   }

   public static void cinitclone()
   {
      iLight = 50;
   }

   @Override
   public void itemStateChanged(Item item) {
      try 
      {
         Gauge gauge = (Gauge)item;
         // keep the fine (0-100) and coarse (0-10) gauges in sync
         if(gauge.getMaxValue()>10)
         {
            // A fine value of 47 gives iLight 47 and a coarse value of 4, while a coarse value of
            // 4 gives iLight 40.
            iLight = gauge.getValue();
            ((Gauge)get(1)).setValue(iLight/10);
         }
         else
         {
            iLight = gauge.getValue()*10;
            ((Gauge)get(0)).setValue(iLight);
         }
         DeviceControl.setLights(0, iLight);
      }
      catch (Exception ex)
      {
         
      }
   }

   public Form(String title) {
      super(title);
      Gauge gauge1 = new Gauge("Chi\u0309nh \u0110\u00f4\u0323 Sa\u0301ng", true, 100, iLight);
      gauge1.setLayout(Item.LAYOUT_CENTER);
      append(gauge1);
      Gauge gauge2 = new Gauge("Chi\u0309nh \u0110\u00f4\u0323 Sa\u0301ng", true, 10, iLight/10);
      gauge2.setLayout(Item.LAYOUT_CENTER);
      append(gauge2);
      // Set after appending, since the handler reads the gauges at indexes 0 and 1.
      setItemStateListener(this);
   }
   public static void clears()
   {
      iLight = 0;
   }
}
