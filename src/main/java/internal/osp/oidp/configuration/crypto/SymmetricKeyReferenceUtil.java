package internal.osp.oidp.configuration.crypto;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.Collection;

/**
 * Used to verify and validate the use of predefined keys in configuration.
 * 
 */
public abstract class SymmetricKeyReferenceUtil {
    
    /**
     * Callback that reports, per checked reference, whether a predefined key matches its
     * decorator. It receives true on a match and false on a mismatch.
     */
    public interface SymKeyMarker {
        void mark ( boolean ok );
    }
    
    // Reference ids of the predefined HMAC keys
    private static final Collection<? extends Integer> HMAC_REFIDS =
        CollectionUtil.finalHashSet (
            Integer.valueOf ( 124 ),
            Integer.valueOf ( 127 ),
            Integer.valueOf ( 126 ),
            Integer.valueOf ( 125 ),
            Integer.valueOf ( 115 ),
            Integer.valueOf ( 114 )
        );
    
    // Reference ids of the predefined encryption keys
    private static final Collection<? extends Integer> ENCRYPTION_REFIDS =
        CollectionUtil.finalHashSet (
            Integer.valueOf ( 120 ),
            Integer.valueOf ( 123 ),
            Integer.valueOf ( 122 ),
            Integer.valueOf ( 121 )
        );
    
	/**
	 * Identify these references to be predefined symmetric key references and update the markers to indicate whether these keys
	 * are applied in a safe, defined manner.
	 * 
	 * @param messages			Messages for violations are added here.
	 * @param referenceManager	<code>ReferenceManager</code> instance.
	 * @param hmacMarker		Description of the entity for which to mark whether predefined HMAC keys are applied correctly. If the predefined <code>reference</code>
	 *								is applied in the right branch of the <code>decorator</code> enumeration (value: "hmac" or "encryption"), the node is marked "trusted"; 
	 *								otherwise, if <code>hmacMarker</code> is not null, an warning is produced saying that the reference will be ignored and the node is marked "not trusted";
	 *								otherwise (<code>hmacMarker</code> is null), an error is produced, and the node is left untouched.
	 * @param encryptionMarker	Description of the entity for which to mark whether predefined encryption keys are applied correctly as described above.
	 */
	@SuppressWarnings("unchecked")
	public static void validatePredefinedReferences ( final ValidationMessages messages, final ReferenceManager referenceManager, final SymKeyMarker hmacMarker, final SymKeyMarker encryptionMarker ) {
        // The unchecked cast through the raw type assumes every symmetric-key reference is a
        // CFGOReference. Any other element fails with ClassCastException in the loop header.
        for ( final CFGOReference reference : (Collection<CFGOReference>) (Collection) referenceManager.getReferences ( ReferenceType.SYMMETRIC_KEY ) ) {
        	// The range 114 to 127 inclusive spans every id in both sets. A new predefined id
        	// outside it would be skipped silently unless these bounds change. Ids 116 to 119 pass
        	// this check but sit in neither set, so a decorated reference to one draws a warning
        	// or an error.
        	if ( reference.getRefNId () < 114 || reference.getRefNId () > 127 ) {
	        	//	Only meaningful for predefined symmetric keys
        		
        		continue;
        	}
        	
            // Undecorated references are not checked. Switching on a null String throws
            // NullPointerException, so this check must stay ahead of the switch.
            if ( StringUtil.isDefined ( reference.getDecorator () ) ) {
                // Decorators other than hmac and encryption match no case and produce no message.
                switch ( reference.getDecorator () ) {
                    case "hmac":
                        if ( !HMAC_REFIDS.contains ( Integer.valueOf ( reference.getRefNId () ) ) ) {
                        	// With a marker, a mismatch is a warning and the marker is set false.
                        	// Without one, it is an error.
                        	if ( hmacMarker != null ) {
	                        	hmacMarker.mark ( false );
	                        	messages.addWarning ( "The referenced predefined symmetric key '" + reference.getRefNId () + "' is not an HMAC key. The reference will be ignored." );
                        	} else {
	                        	messages.addError ( "The referenced predefined symmetric key '" + reference.getRefNId () + "' is not an HMAC key." );
                        		// Acts like the break below, since nothing follows the switch in
                        		// the loop body.
                        		continue;
                        	}
                        } else if ( hmacMarker != null ) {
                       		// Called once per matching reference, so one marker can receive
                       		// several calls with mixed values.
                       		hmacMarker.mark ( true );
                        }
                        break;
                    // Mirrors the hmac branch, using ENCRYPTION_REFIDS and encryptionMarker.
                    case "encryption":
                        if ( !ENCRYPTION_REFIDS.contains ( Integer.valueOf ( reference.getRefNId () ) ) ) {
                        	if ( encryptionMarker != null ) {
	                        	encryptionMarker.mark ( false );
	                        	messages.addWarning ( "The referenced predefined symmetric key '" + reference.getRefNId () + "' is not an encryption key. The reference will be ignored." );
	                        } else {
	                        	messages.addError ( "The referenced predefined symmetric key '" + reference.getRefNId () + "' is not an encryption key." );
	                        }
                        } else if ( encryptionMarker != null ){
                        	encryptionMarker.mark ( true );
                        }
                        break;
                }
            }
        }
    }
}
