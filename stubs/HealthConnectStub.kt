/*
 * Stand-in for the device's Health Connect service, which Robolectric lacks: it holds the records
 * and the granted permissions that a run puts in, and answers HealthConnectManager's reads
 * (permission checks and readRecords by type and time range, a page at a time). Robolectric
 * reaches it through ShadowHealthConnectClient, a shadow of the client's factory
 * (HealthConnectClient.getOrCreate / getSdkStatus); the app's own code is unchanged. Only the
 * calls the app makes are served.
 */
package com.example.stubs

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.aggregate.AggregationResultGroupedByDuration
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.records.IntervalRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.request.AggregateGroupByDurationRequest
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.ChangesResponse
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import kotlin.reflect.KClass
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object HealthConnectStub : HealthConnectClient, PermissionController {
    val records = mutableListOf<Record>()
    val granted = mutableSetOf<String>()

    fun reset() { records.clear(); granted.clear() }

    override val permissionController: PermissionController get() = this
    override suspend fun getGrantedPermissions(): Set<String> = granted.toSet()
    override suspend fun revokeAllPermissions() = granted.clear()

    override suspend fun insertRecords(records: List<Record>): InsertRecordsResponse {
        this.records += records
        return InsertRecordsResponse(records.map { it.metadata.id })
    }

    /** One page of at most the request's page size; the token names where the next page starts. */
    @Suppress("UNCHECKED_CAST")
    override suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> {
        val found = records.filter { request.recordType.isInstance(it) && inRange(it, request.timeRangeFilter) } as List<T>
        val from = request.pageToken?.toInt() ?: 0
        val to = minOf(from + request.pageSize, found.size)
        return ReadRecordsResponse(found.subList(from, to), if (to < found.size) "$to" else null)
    }

    private fun inRange(record: Record, filter: TimeRangeFilter): Boolean {
        val from = filter.startTime ?: Instant.MIN
        val to = filter.endTime ?: Instant.MAX
        return when (record) {
            is IntervalRecord -> record.startTime < to && record.endTime > from
            is WeightRecord -> record.time >= from && record.time < to
            else -> false
        }
    }

    private fun unsupported(): Nothing = throw UnsupportedOperationException("not used by the app")
    override suspend fun updateRecords(records: List<Record>) = unsupported()
    override suspend fun deleteRecords(recordType: KClass<out Record>, recordIdsList: List<String>, clientRecordIdsList: List<String>) = unsupported()
    override suspend fun deleteRecords(recordType: KClass<out Record>, timeRangeFilter: TimeRangeFilter) = unsupported()
    override suspend fun <T : Record> readRecord(recordType: KClass<T>, recordId: String): ReadRecordResponse<T> = unsupported()
    override suspend fun aggregate(request: AggregateRequest): AggregationResult = unsupported()
    override suspend fun aggregateGroupByDuration(request: AggregateGroupByDurationRequest): List<AggregationResultGroupedByDuration> = unsupported()
    override suspend fun aggregateGroupByPeriod(request: AggregateGroupByPeriodRequest): List<AggregationResultGroupedByPeriod> = unsupported()
    override suspend fun getChangesToken(request: ChangesTokenRequest): String = unsupported()
    override suspend fun getChanges(changesToken: String): ChangesResponse = unsupported()
}

/** Makes HealthConnectClient's factory report Health Connect as available and hand out [HealthConnectStub]. */
@Implements(className = "androidx.health.connect.client.HealthConnectClient\$Companion", isInAndroidSdk = false)
class ShadowHealthConnectClient {
    @Implementation
    fun getSdkStatus(context: Context, providerPackageName: String): Int = HealthConnectClient.SDK_AVAILABLE

    @Implementation
    fun getOrCreate(context: Context, providerPackageName: String): HealthConnectClient = HealthConnectStub
}
