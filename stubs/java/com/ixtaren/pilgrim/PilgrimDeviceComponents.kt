// Stand-in for the location SDK's device components: the logger the device-facing parts write to.
package com.ixtaren.pilgrim

import f.k.a.log.ConfigStore

class PilgrimDeviceComponents(val configStore: ConfigStore)
