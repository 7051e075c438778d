/*
 * Defines the operations on a set of AuthCard objects: reading and replacing the whole set, lookup
 * and removal by id or by card, adding or replacing a single card, emptiness and size. Through the
 * extended interfaces it also covers string building, validation, reference validation and
 * appending to an element.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.xml.HasIsEmpty;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;

import java.util.Collection;

public interface CFGAuthCards 
	extends 
		HasBuildString, 
		HasAuthCards, 
		HasValidation, 
		HasReferenceValidation, 
		CanAppend, 
		HasIsEmpty
{	
	Collection<? extends CFGAuthCard> getAuthCards();
	
	void setAuthCards(Collection<? extends CFGAuthCard> authCards);
	
	@Override
	CFGAuthCard getAuthCard(String Id);
	
	void addAuthCard(CFGAuthCard authCard);
	
	CFGAuthCard removeAuthCard(String Id);
	
	CFGAuthCard removeAuthCard(CFGAuthCard card);
	
	CFGAuthCard replaceAuthCard(CFGAuthCard authCard);
	
	boolean isEmpty();
	
	int size();
}
