package com.obdafen.teleflix.model

/**
 * What DeviceInfo reads of the phone, sent with the account requests.
 */
class DeviceItem {
    var deviceId: String? = null
    var deviceIMSI: String? = null
    var deviceIMEI: String? = null
    var deviceSoftwareVersion: String? = null
    var deviceSimSerialNumber: String? = null
    var deviceOperator: String? = null
    var deviceOperatorName: String? = null
    var deviceBrand: String? = null
    var deviceModel: String? = null
    var deviceRelease: String? = null
    var deviceSdkVersion: Int = 0
    var deviceVersionCode: Int = 0
}
