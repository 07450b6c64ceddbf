package es.zaltaren.maps.internal;

import com.squareup.picasso.Picasso;

public class PicassoLoader {
    
    /**
     * Fetches url into the shared Picasso singleton's cache.
     */
    public void loadImage(String url) {
        Picasso.get().load(url).fetch();
    }
}
