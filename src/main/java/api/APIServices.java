package api;

import apimodel.ChildOfficesResponse;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit calls made through ApiClient, relative to its base URL.
 */
public interface APIServices {

    /**
     * Child offices of the office poiId.
     */
    @GET("getChildOffices.json")
    Call<ChildOfficesResponse> getChildOffices(@Query("poiId") String poiId);
}
