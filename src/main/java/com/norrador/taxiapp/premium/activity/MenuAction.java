/*
 * Maps the app's shared menu actions to numeric ids from 100 to 109 and looks them up by id;
 * MenuActivity routes lower ids to screen-specific handlers.
 */
package com.norrador.taxiapp.premium.activity;

import java.util.TreeMap;

public enum MenuAction {
   DEFAULT(100),
   HOME(101),
   MY_RIDES(102),
   PROFILE(103),
   PAYMENT(104),
   CITIES_WE_SERVE(105),
   TERMS_OF_SERVICE(106),
   ODO_METER_RATES(107),
   ODO_COMPLAINTS(108),
   RATES(109);

   private final int id;
   /**
    * The static block below fills this map once every constant exists; byId returns null for any
    * id not listed.
    */
   private static TreeMap actionsById = new TreeMap();

   private MenuAction(int id) {
      this.id = id;
   }

   public static MenuAction byId(int id) {
      return (MenuAction)actionsById.get(Integer.valueOf(id));
   }

   public int getId() {
      return this.id;
   }

   static {
      MenuAction[] actions = values();
      int count = actions.length;

      for(int i = 0; i < count; ++i) {
         MenuAction act = actions[i];
         actionsById.put(Integer.valueOf(act.id), act);
      }

   }
}
