/*
 * Shows a fleet's name, phone, website and description, using the fleet id and server address
 * passed in the Intent. onCreate reads any stored FleetData for the id and fills the view at once.
 * onResume, which runs after it, starts a FleetInfoTask only when nothing was found and both keys
 * are present. Cancelling dialog id 1 cancels that task and closes the screen.
 */
package com.norrador.taxiapp.premium.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.TextView;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.data.FleetData;
import com.norrador.taxiapp.premium.data.MenuEntry;

public class FleetInfoActivity extends MenuActivity
{
    /**
     * Fleet id and server address come from the Intent; hasFleetKey requires both to be non-empty
     * before a load starts.
     */
    String fleetId;
    String serverIp;
    /**
     * Null until found in the database or loaded; updateView shows blanks while it is null.
     */
    FleetData fleet;

    /**
     * Started in onResume and cancelled from onDialogResult.
     */
    private FleetInfoTask loadTask;

    private boolean hasFleetKey()
    {
        boolean result = true;
        // The null checks come before the length checks, so a missing extra makes this return
        // false instead of throwing.
        if ( (fleetId == null ) || (serverIp == null) || (fleetId.length() == 0) || (serverIp.length() == 0) )
        {
            result = false;
        }
        return result;
    }

    @Override
    public void onDialogResult(int dlgId, int choice, int field)
    {
        switch(dlgId)
        {
        case 1:
            // 2: dialog was cancelled
            if (choice == 2)
            { // Exit Activity;
                loadTask.cancel(true);
                finish();
            }
            break;
        default:
            super.onDialogResult(dlgId, choice, field);
        }
    }

    @Override
    protected boolean onMenuAction(int menuId)
    {
        return false;
    }

    @Override
    protected MenuEntry[] getMenuItems()
    {
        return null;
    }

    /**
     * Each field is looked up and null-checked on its own, so a layout without one of these views
     * still fills the rest.
     */
    protected void updateView()
    {
        try
        {
            TextView tv = (TextView) findViewById(R.id.txtFleetName);
            if (tv != null)
            {
                if (fleet == null)
                {
                    tv.setText("");
                }
                else
                {
                    tv.setText(fleet.getFleetName());
                }
            }
            tv = (TextView) findViewById(R.id.txtFleetPhone);
            if (tv != null)
            {
                if (fleet == null)
                {
                    tv.setText("");
                }
                else
                {
                    // The number shown is the cash phone, formatted by AppUtil.formatPhone.
                    tv.setText(AppUtil.formatPhone(fleet.getCashPhone()));
                }
            }
            tv = (TextView) findViewById(R.id.txtFleetURL);
            if (tv != null)
            {
                if (fleet == null)
                {
                    tv.setText("");
                }
                else
                {
                    tv.setText(fleet.getWebsite());
                }
            }
            tv = (TextView) findViewById(R.id.txtFleetDesc);
            if (tv != null)
            {
                if (fleet == null)
                {
                    tv.setText("");
                }
                else
                {
                    tv.setText(fleet.getDescription());
                }
            }
        }
        catch (Exception ex)
        {
            AppUtil.logException(ex, "FleetInfoActivity.updateView");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_base);
            ViewStub stub = (ViewStub) findViewById(R.id.layoutStub);
            stub.setLayoutResource(R.layout.activity_fleet_info);
            stub.inflate();
            initMenus(false);

            Intent data = getIntent();
            fleetId = data.getStringExtra("com.norrador.taxiapp.fleetid");
            serverIp = data.getStringExtra("com.norrador.taxiapp.serverip");
            // Only a non-empty id is looked up; otherwise fleet stays null, and onResume decides
            // whether to load it.
            if ( (fleetId != null) && (fleetId.length() > 0) )
            {
                DBAdapter db = DBAdapter.getInstance(this.getApplicationContext());
                db.open();
                fleet = db.getFleetData(fleetId);
                db.close();
            }
            else
            {
                fleet = null;
            }
            updateView();
        }
        catch (Exception ex)
        {
            AppUtil.logException(ex, "FleetInfoActivity.onCreate");
        }
    }

    @Override
    protected void onResume()
    {
        try
        {
            // This runs on every resume, so while fleet is still null, a new task starts each time
            // the screen comes back.
            if ((fleet == null) && hasFleetKey())
            {
                loadTask = new FleetInfoTask(this);
                loadTask.execute((Void) null);
            }
        }
        catch (Exception ex)
        {
            AppUtil.logException(ex, "FleetInfoActivity.onResume");
        }
        // The base class resume runs after the load decision.
        super.onResume();
    }
}
