package app.suki.api

import com.fenlavo.suki.http.ApiResponse
import model.CommemorationItem

/**
 * Response of the commemorations endpoint: a list of [CommemorationItem].
 */
class CommemorationsResponse : ApiResponse<List<CommemorationItem>>()
