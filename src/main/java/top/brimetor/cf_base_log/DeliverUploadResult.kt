/*
 * Turns the upload Result into its success flag and passes that to the caller's callback.
 */
package top.brimetor.cf_base_log

internal fun deliverUploadResult(result: (Boolean) -> Unit, uploadResult: Result<Unit>) {
    result(uploadResult.isSuccess)
}
