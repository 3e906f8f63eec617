/*
 * Lists paired and newly discovered Bluetooth devices and returns the one the user taps to the
 * calling activity as a result. loadDevices must run first: it fills the paired list, registers
 * mReceiver for found-device and discovery-finished broadcasts and sets mBtAdapter, which
 * Discovery and the click listener use. Discovery starts a scan whose results mReceiver appends to
 * the new-devices list. A tap cancels any scan and is handed to the replaceable IListListener,
 * whose default parses the row into name and address, sets RESULT_OK and finishes. onDestroy
 * cancels scanning and unregisters the receiver.
 */
package br.net.ralredex.ecma.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.net.ralredex.api.bluetooth.Device;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.dashboard.interfaces.IBaseActivity;
import br.net.ralredex.ecma.view.interfaces.IListListener;

import java.util.Set;

import org.slf4j.Logger;

public class EcmaDiscoveryScriptActivity extends EcmaCommandScriptActivity
        implements IBaseActivity {

    public static final String TAG = "EcmaDiscoveryScriptActivity";
    private static final Logger LOG = Logs
            .of(EcmaDiscoveryScriptActivity.class);
    private static final boolean D = true;
  
    /**
     * Set only by loadDevices; null until then.
     */
    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    
    
    
    
    @Override
    protected void onCreate(Bundle b) {

        super.onCreate(b);
      

    }
    
    
    

    public void loadDevices() {
        // RESULT_CANCELED stays the outcome unless a device is picked, for example when the user
        // leaves with the back key.
        setResult(Activity.RESULT_CANCELED);

        // Rows are strings of name, newline, address; the default tap handler depends on that
        // format.
        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this,
                R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this,
                R.layout.device_name);

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // One receiver is registered once per action; the single unregisterReceiver in onDestroy
        // removes both filters.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);

        // getDefaultAdapter returns null on hardware without Bluetooth, and the next line uses the
        // result directly, so this screen needs Bluetooth support.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {

                // UUID logging only runs when warn logging is enabled and has no effect on the
                // list.
                if (LOG.isWarnEnabled()) {

                    ParcelUuid[] uuids = device.getUuids();

                    // getUuids() may return null
                    if (uuids != null) {for (int i = 0; i < uuids.length; i++) {
                        if (LOG.isWarnEnabled())
                            LOG.warn(uuids[i].toString());
                    }}
                }

                mPairedDevicesArrayAdapter.add(device.getName() + "\n"
                        + device.getAddress());
            }
        } else {
            String noDevices = getResources().getText(R.string.none_paired)
                    .toString();
            mPairedDevicesArrayAdapter.add(noDevices);
            // The placeholder row is no device, so a tap on it picks nothing.
            pairedListView.setOnItemClickListener(null);
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Discovery is an adapter-wide operation, so it is cancelled here; mBtAdapter is null if
        // loadDevices never ran.
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as when loadDevices was not called; the exception is logged, not rethrown.
        try{
            if (mReceiver != null) unregisterReceiver(mReceiver);
        }catch(Exception ex){
            LOG.error(ex.getMessage(), ex);
        }

    }

    /**
     * A running scan is cancelled before the tap is handled, since scanning is costly; listener
     * must not be null, as it is called without a check.
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            mBtAdapter.cancelDiscovery();
            
            listener.handle(av, v, position, id);
        }
    };
    
    /**
     * Default tap handler; setOnItemClickListener can replace it.
     */
    private IListListener listener = new IListListener() {
        public void handle(AdapterView<?> av, View v, int position, long id) {
            // Get the device MAC address, which is the last 17 chars in the View
            String info = ((TextView) v).getText().toString();
            // For a row of Phone, newline and a 17-character address, length is 23: substring(6)
            // is the address and substring(0, 5) is Phone, the 18 also dropping the newline.
            String address = info.substring(info.length() - 17);
            String name = info.substring(0, info.length()-18);
            // Create the result Intent and include the MAC address
            Intent intent = new Intent();
            intent.putExtra(Device.EXTRA_DEVICE_ADDRESS, address);
            intent.putExtra(Device.EXTRA_DEVICE_NAME, name);
            // Set result and finish this Activity
            setResult(Activity.RESULT_OK, intent);
            // finish delivers the result set just above to the activity that started this one for
            // a result.
            finish();
        }
    };

    // The BroadcastReceiver that listens for discovered devices and
    // hides the progress indicator when discovery is finished
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
              
                
                // If it's already paired, skip it, because it's been listed already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Each broadcast appends a row, so a device reported more than once during a
                    // scan is listed more than once.
                    mNewDevicesArrayAdapter.add(device.getName() + "\n"
                            + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                // Hides the window's indeterminate progress indicator once the scan has ended.
                setProgressBarIndeterminateVisibility(false);
                mNewDevicesArrayAdapter.getCount();
            }

        }
    };
    
    
    /**
     * Needs mBtAdapter from loadDevices. Each call begins a fresh scan, and devices it finds are
     * appended to the existing new-devices list, which is not cleared.
     */
    public void Discovery() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doDiscovery()");
        }

        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        
        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        mBtAdapter.startDiscovery();

    }




    /**
     * Replaces the tap handler for both lists, dropping the default result-returning behavior; the
     * argument must not be null.
     */
    public void setOnItemClickListener(IListListener listener) {
        this.listener = listener;
    }




    public IListListener getOnItemClickListener() {
        return this.listener;
    }

}
