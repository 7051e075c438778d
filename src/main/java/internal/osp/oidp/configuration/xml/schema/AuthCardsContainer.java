package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.osp.framework.configuration.schema.base.ConfigIdWithRefsAggregator;

import java.util.Collection;

/**
 * The Class AuthCardsContainer.
 */
public class AuthCardsContainer
        extends ConfigIdWithRefsAggregator<CFGAuthCard>
        implements CFGAuthCards {

    /**
     * Instantiates a new auth cards container.
     * 
     * @param parent
     *            the parent
     */
    public AuthCardsContainer(XMLBase parent) {
        super(parent, false);
    }

    /**
     * Instantiates a new auth cards container.
     * 
     * @param parent
     *            the parent
     * @param container
     *            the container
     */
    public AuthCardsContainer(XMLBase parent, CFGAuthCards container) {
        // This copy constructor uses the one-argument super, unlike the other constructors. Each
        // card is copied with its copy constructor, so the new container never holds the source's
        // card objects. A null container throws NullPointerException.
        super(parent);
        for (CFGAuthCard card : container.getAuthCards()) {
            addValue(new CFGAuthCard(card));
        }
    }

    /**
     * Instantiates a new auth cards container.
     * 
     * @param parent
     *            the parent
     * @param cards
     *            the cards
     */
    public AuthCardsContainer(XMLBase parent, Collection<? extends CFGAuthCard> cards) {
        // The raw cast passes the wildcard collection to the superclass. The given card objects
        // are handed on without being copied here.
        super(parent, false, (Collection) cards);
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGAuthCards#getAuthCards()
     */
    @Override
    public Collection<? extends CFGAuthCard> getAuthCards() {
        return getValues();
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGAuthCards#setAuthCards(java.util.Collection)
     */
    @Override
    public void setAuthCards(Collection<? extends CFGAuthCard> cards) {
        setValues(cards);
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGAuthCards#getAuthCard(java.lang.String)
     */
    @Override
    public CFGAuthCard getAuthCard(String cardId) {
        // Lookup is by card id. removeAuthCard below offers removal either by id or by the card
        // object.
        return getValue(cardId);
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGAuthCards#addAuthCard(internal.osp.oidp.configuration.xml.schema.CFGAuthCard)
     */
    @Override
    public void addAuthCard(CFGAuthCard card) {
        addValue(card);
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGAuthCards#removeAuthCard(java.lang.String)
     */
    @Override
    public CFGAuthCard removeAuthCard(String id) {
        return removeValue(id);
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGAuthCards#removeAuthCard(internal.osp.oidp.configuration.xml.schema.CFGAuthCard)
     */
    @Override
    public CFGAuthCard removeAuthCard(CFGAuthCard card) {
        return removeValue(card);
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGAuthCards#replaceAuthCard(internal.osp.oidp.configuration.xml.schema.CFGAuthCard)
     */
    @Override
    public CFGAuthCard replaceAuthCard(CFGAuthCard card) {
        return replaceValue(card);
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGAuthCards#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        return getValues().isEmpty();
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGAuthCards#size()
     */
    @Override
    public int size() {
        return getValues().size();
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGAuthCards#getAllAuthCards()
     */
    @Override
    public Iterable<? extends CFGAuthCard> getAllAuthCards() {
        // This returns exactly the collection from getAuthCards. No extra cards are gathered.
        return getAuthCards();
    }
}
