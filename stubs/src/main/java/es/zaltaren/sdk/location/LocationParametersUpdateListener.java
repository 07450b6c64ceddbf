// Stand-in for the maker's positioning SDK: the answer to a change of positioning parameters.
package es.zaltaren.sdk.location;

import es.zaltaren.sdk.error.Error;

public interface LocationParametersUpdateListener {

    void onApplied(LocationParametersUpdate update);

    void onError(Error error);
}
