// Stand-in for the smart ring (a device), built on Robolectric's Bluetooth shadows. It holds no data of
// its own: it advertises, offers the GATT services named in GattInfo, answers reads with the bytes set on
// a characteristic, records what is written to it and sends the notification frames it is given.
package ring

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.SystemClock
import gatt.GattInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.Collections
import java.util.UUID

class Ring(val address: String, val name: String?) {

    /** Each write the phone made, as (characteristic, bytes), in order. */
    val writes: MutableList<Pair<UUID, ByteArray>> = Collections.synchronizedList(ArrayList())

    /** The characteristics whose notifications the phone has switched on. */
    val notifying: MutableSet<UUID> = Collections.synchronizedSet(HashSet())

    /** While true, a connection attempt fails instead of completing. */
    var refuseConnection = false

    var gatt: BluetoothGatt? = null
        private set

    private val adapter = (RuntimeEnvironment.getApplication()
        .getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    val device = adapter.getRemoteDevice(address)
    private val characteristics = HashMap<UUID, BluetoothGattCharacteristic>()
    private val services = listOf(
        service(GattInfo.COMMAND_SERVICE, GattInfo.COMMAND_CHARACTERISTIC to (WRITE or NOTIFY),
            GattInfo.PUSH_DATA_CHARACTERISTIC to (WRITE or NOTIFY), GattInfo.BLOOD_OXYGEN_CHAR to NOTIFY,
            GattInfo.BLOOD_PRESSURE_CHAR to NOTIFY, GattInfo.ECG_CHAR to NOTIFY),
        service(GattInfo.NOTIFY_UPLOAD_SERVICE, GattInfo.NOTIFY_UPLOAD_CHARACTERISTIC to (READ or NOTIFY),
            GattInfo.SEGMENT_STEPS_MEASUREMENT to (READ or NOTIFY), GattInfo.TOTAL_STEPS_MEASUREMENT to (READ or NOTIFY),
            GattInfo.SLEEP_INFO_CHAR to (READ or NOTIFY), GattInfo.AUTO_HEART_CHAR to NOTIFY),
        service(GattInfo.DEVICE_INFO_SERVICE, GattInfo.DEVICE_NAME_CHARACTERISTIC to READ,
            GattInfo.SOFTWARE_VERSION_CHARACTERISTIC to READ, GattInfo.HARDWARE_VERSION_CHARACTERISTIC to READ,
            GattInfo.CONTENT_CHARACTERISTIC to READ),
        service(GattInfo.BATTERY_SERVICE, GattInfo.BATTERY_LEVEL_CHARACTERISTIC to (READ or NOTIFY)),
        service(GattInfo.DFU_OTA_SERVICE, GattInfo.DFU_OTA_CHARACTERISTIC to WRITE),
    )

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { newGatt -> attach(newGatt) }
    }

    /** Puts one advertisement on the air; a scan that starts later reports it. */
    fun advertise(rssi: Int = -60) {
        val record = ScanRecord.parseFromBytes(byteArrayOf(2, 0x01, 0x06))
        shadowOf(adapter.bluetoothLeScanner).addScanResult(
            ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos())
        )
    }

    /** The bytes that a read of this characteristic returns. */
    fun setValue(uuid: UUID, value: ByteArray) {
        characteristics.getValue(uuid).value = value
    }

    /** Sends one notification frame on this characteristic. */
    fun send(uuid: UUID, frame: ByteArray) {
        val characteristic = characteristics.getValue(uuid)
        characteristic.value = frame
        phone().onCharacteristicChanged(gatt, characteristic)
    }

    /** The link drops with an error status (so the phone's gatt is no longer connected). */
    fun drop(status: Int = 8) {
        ReflectionHelpers.setField(shadowOf(gatt), "isConnected", false)
        phone().onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED)
    }

    fun writesTo(uuid: UUID): List<ByteArray> = synchronized(writes) { writes.filter { it.first == uuid }.map { it.second } }

    private fun phone(): BluetoothGattCallback = recorder.phone

    private lateinit var recorder: Recorder

    private fun attach(newGatt: BluetoothGatt) {
        gatt = newGatt
        val shadow = shadowOf(newGatt)
        for (service in services) {
            shadow.addDiscoverableService(service)
            service.characteristics.filter { it.properties and PROPERTY_NOTIFY != 0 }
                .forEach { shadow.allowCharacteristicNotification(it) }
        }
        recorder = Recorder(shadow.gattCallback)
        shadow.setGattCallback(recorder)
        if (refuseConnection) {
            recorder.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED)
        } else {
            shadow.notifyConnection(address)
        }
    }

    private fun service(uuid: UUID, vararg chars: Pair<UUID, Int>): BluetoothGattService {
        val service = BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        for ((charUuid, properties) in chars) {
            val characteristic = BluetoothGattCharacteristic(charUuid, properties, PERMISSION_READ or PERMISSION_WRITE)
            if (properties and PROPERTY_NOTIFY != 0) {
                characteristic.addDescriptor(
                    BluetoothGattDescriptor(GattInfo.DEFAULT_NOTIFY_ENABLE_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE)
                )
            }
            service.addCharacteristic(characteristic)
            characteristics[charUuid] = characteristic
        }
        return service
    }

    /** Passes every callback on to the phone's, keeping a copy of each write. */
    private inner class Recorder(val phone: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) =
            phone.onConnectionStateChange(gatt, status, newState)

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) = phone.onMtuChanged(gatt, mtu, status)

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) = phone.onServicesDiscovered(gatt, status)

        override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            phone.onCharacteristicRead(gatt, c, value, status)

        override fun onCharacteristicWrite(gatt: BluetoothGatt?, c: BluetoothGattCharacteristic?, status: Int) {
            writes.add(c!!.uuid to c.value.copyOf())
            phone.onCharacteristicWrite(gatt, c, status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt?, d: BluetoothGattDescriptor?, status: Int) {
            val uuid = d!!.characteristic.uuid
            if (d.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) notifying.add(uuid) else notifying.remove(uuid)
            phone.onDescriptorWrite(gatt, d, status)
        }
    }

    private companion object {
        const val READ = PROPERTY_READ
        const val WRITE = PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE
        const val NOTIFY = PROPERTY_NOTIFY
    }
}
