package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.realtime.RealTimeData;

/**
 * Interfaz para recibir los cambios en la información en tiempo real.
 * */
public interface RealTimeListener2 {

    /**
     * Se notifica que se ha producido un cambio en la información en tiempo real.
     *
     * @param realTimeData Información en tiempo real.
     */
    void onRealTimeData(RealTimeData realTimeData);

}
