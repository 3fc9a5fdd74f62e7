package com.example.ui.screens

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted

/**
 * Вызывает [onNotifyEnabled], если состояния разрешения на уведомления нет
 * (state == null) либо разрешение уже выдано.
 */
@OptIn(ExperimentalPermissionsApi::class)
internal fun notifyIfGranted(
    permissionState: PermissionState?,
    onNotifyEnabled: () -> Unit,
) {
    // A null state is handled like a granted one; a denied state skips the callback.
    if (permissionState == null || permissionState.status.isGranted) {
        onNotifyEnabled()
    }
}
