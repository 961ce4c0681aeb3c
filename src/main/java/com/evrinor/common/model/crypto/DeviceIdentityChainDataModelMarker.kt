package com.evrinor.common.model.crypto

import com.evrinor.utils.versioning.DataModelMarker

interface DeviceIdentityChainDataModelMarker : DataModelMarker
