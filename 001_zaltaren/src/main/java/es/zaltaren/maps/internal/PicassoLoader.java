package es.zaltaren.maps.internal;

import com.squareup.picasso.Picasso;

public class PicassoLoader {
    
    /**
     * Builds a request for url on the shared Picasso singleton.
     */
    public void loadImage(String url) {
        Picasso.get().load(url);
    }
}
