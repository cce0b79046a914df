package GalreRen.events;

import com4j.DISPID;
import com4j.IID;

/**
 * Implements methods to handle  convert operation status events.
 */
@IID("{5C47A705-8E8A-45A1-9EED-71C993F0BF60}")
abstract public class _IITConvertOperationStatusEvents {
    /**
     * <p>Method onConvertOperationStatusChangedEvent.</p>
     * @param trackName Mandatory java.lang.String parameter.
     * @param progressValue Mandatory int parameter.
     * @param maxProgressValue Mandatory int parameter.
     */

    @DISPID(1)
    public void onConvertOperationStatusChangedEvent(
            String trackName,
            int progressValue,
            int maxProgressValue) {
        // The base class only throws, so a subclass must override each event it wants to handle;
        // any event left unhandled reaches this throw.
        throw new UnsupportedOperationException();
    }


    /**
     * <p>Method onConvertOperationCompleteEvent.</p>     */

    @DISPID(2)
    public void onConvertOperationCompleteEvent() {
        // Signals the end of the conversion, after which no further status changes are expected
        // from this operation.
        throw new UnsupportedOperationException();
    }
}
