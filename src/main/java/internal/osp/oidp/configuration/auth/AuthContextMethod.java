/*
 * Holds one authentication step as an AuthClassType plus an optional supplier name and opaque
 * supplier data, and packs collections of such steps into a compact binary image carried as a
 * Base64Url XML attribute. write emits a version byte and a count, then either a direct
 * single-entry form or a multi-entry form. The multi-entry form first writes no supplier, one
 * shared supplier or a table of distinct suppliers, then each method's ordinal, supplier index and
 * data. read must mirror that byte order exactly, and toXml and fromXml wrap the pair with
 * in-memory streams. Equality and hashing cover type, supplier and data contents.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.stream.BinaryInputStream;
import internal.atlaslite.jcce.stream.BinaryOutputStream;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This represents an Authentication used to authenticate of which is applied to AuthContextClass or AuthContextDecl.
 */
public class AuthContextMethod
 implements HasBuildString
{

  private final AuthClassType   m_type;
  private final String          m_supplier;
  private final byte[]          m_supplierData;

  public AuthContextMethod( final AuthClassType type
                          , final String        supplierName
                          , final byte[]        supplierData
                          )
  {
    this.m_type         = type;
    this.m_supplier     = StringUtil.notEmpty( supplierName );
    // An empty array is stored as null, so an empty and an absent payload compare, hash and print
    // alike.
    this.m_supplierData = ArrayUtil.isEmpty( supplierData ) ? null : supplierData;
  }

  public AuthClassType getType()
  {
    return m_type;
  }
  public String getSupplier()
  {
    return m_supplier;
  }
  public byte[] getSupplierData()
  {
    return m_supplierData;
  }

  /**
   * The whole byte is written, but read keeps only the bits under VERSION_MASK, so higher bits are
   * ignored on input.
   */
  private static final int      BINARY_VERSION                = 0x01; // this value uses 3 bits and allows for versions 0 through 7
  private static final int      VERSION_MASK                  = 0x07;

/* version 1 image
 *
 * Always written:
 *            Byte            version        low 3 bits
 *            Byte            num methods    0 - 255
 * if num methods == 1:
 *            Flag            isSupplier     0 no supplier, 1 supplier
 *            String          supplier       present if isSupplier is 1
 *            Byte            type ordinal
 *            OctetString     supplier Data
 *
 *  else:
 *            Byte            0 no supplier, 1 one shared supplier, else the size of the supplier table
 *            String(s)       the shared supplier or the supplier table
 *            per method:     Byte type ordinal, Byte supplier index (-1 if none), OctetString supplier data
 */
  public static  void write( final BinaryOutputStream                     stream
                           , final Collection<? extends AuthContextMethod> methods ) throws IOException
  {
    // A null collection is written like an empty one, as the version byte and a count of 0, which
    // read turns back into an empty list.
    final int entries = methods != null ? methods.size() : 0;
    stream.writeByte( BINARY_VERSION );
    stream.writeByte( entries );
    if ( entries > 0 )
    {
      if ( entries == 1 )
      {
        final AuthContextMethod method = CollectionUtil.getFirst( methods );
        if ( StringUtil.isDefined( method.getSupplier() ) )
        {
          stream.writeByte( 1 );
          stream.writeString( method.getSupplier() );
        }
        else
        {
          stream.writeByte( 0 );
        }
        stream.writeByte( method.getType().ordinal() );
        stream.writeOctetString( method.getSupplierData() );
      }
      else
      {
        // potentially, lets see how big the cardinality of supplier is
        Collection<String> supplierIds = null;
        // The first element is consumed before the loop, so at least two methods exist here; each
        // later supplier is compared with the first, stopping at the first difference.
        boolean singleSupplier = true;
        final Iterator<? extends AuthContextMethod> iter = methods.iterator();
        final String firstSupplier = iter.next().getSupplier();
        while ( singleSupplier && iter.hasNext() )
        {
          if ( !StringUtil.areReferencesEqual( firstSupplier, iter.next().getSupplier() ) )
          {
            singleSupplier = false;
          }
        }
        // When all methods share a supplier, the header is 1 plus that name, or 0 when none has
        // one; read treats 0 as the layout that carries no supplier names.
        if ( singleSupplier )
        {
          if ( StringUtil.isDefined( firstSupplier ) )
          {
            stream.writeByte( 1 );
            stream.writeString( firstSupplier );
          }
          else
          {
            stream.writeByte( 0 );
          }
        }
        else
        {
          // LinkedHashSet keeps first-seen order and drops duplicates, so suppliers "a","b","a"
          // give the table ["a","b"] with indices 0 and 1.
          supplierIds = new LinkedHashSet<String>( CollectionUtil.getHashInitialCapacity( methods.size() ) );
          for ( final AuthContextMethod method : methods )
          {
            if ( StringUtil.isDefined(method.getSupplier()) )
            {
              supplierIds.add( method.getSupplier() );
            }
          }
          // Undefined suppliers are left out, so the table can hold a single name when others lack
          // one; that count of 1 lands in read's shared-supplier branch, which maps index 0 to the
          // name and anything else to null, decoding the same methods.
          stream.writeByte( supplierIds.size() );
          for ( final String idStr : supplierIds )
          {
            stream.writeString( idStr );
          }
        }
        // now dump the methods
        for ( final AuthContextMethod method : methods )
        {
          stream.writeByte( method.getType().ordinal() );
          if ( StringUtil.isDefined(method.getSupplier()) )
          {
            // In the shared-supplier case supplierIds is null and the index stays 0, which read
            // maps back to the shared name; with a table the loop stops at the name's position.
            int idx = 0;
            if ( supplierIds != null )
            {
              for ( final String idStr : supplierIds )
              {
                if ( method.getSupplier().equals( idStr ) )
                {
                  break;
                }
                ++idx;
              }
            }
            stream.writeByte( idx );
          }
          else
          {
            // Read masks this byte to 255, which is never 0 and never a valid index into a table
            // of at most 255 names, so the method comes back without a supplier.
            stream.writeByte( -1 );
          }
          stream.writeOctetString( method.getSupplierData() );
        }
      }
    }
  }


  public static Collection<? extends AuthContextMethod> read( final BinaryInputStream stream ) throws IOException
  {
    // Only the low 3 bits select the format, so values 0 and 1 share one layout and 2 to 7 end in
    // the IOException below.
    int value = (stream.readByte() & 0xFF) & VERSION_MASK;
    switch ( value )
    {
      case 0 :
      case BINARY_VERSION :
        {
          final int entries = stream.readByte() & 0xFF;
          int idx;
          if ( entries <= 0 )
          {
            return Collections.emptyList();
          }
          if ( entries == 1 )
          {
            boolean  supplierFlag = (stream.readByte() & 0xFF) > 0;
            String   supplier     = supplierFlag ? stream.readString() : null;
            // An ordinal outside the enum's range becomes INVALID instead of failing the read; the
            // multi-entry loops below do the same.
            AuthClassType authType = AuthClassType.fromOrdinal( stream.readByte() & 0xFF );
            if ( authType == null )
            {
              authType = AuthClassType.INVALID;
            }
            byte[]   supplierData = stream.readOctetString();
            if ( ArrayUtil.isEmpty( supplierData ) )
            {
              supplierData = null;
            }
            return Collections.singleton( new AuthContextMethod( authType, supplier, supplierData ) );
          }
          final List<AuthContextMethod> rv = new ArrayList<AuthContextMethod>( entries );
          // Mirrors write's header: 0 means no supplier names follow, 1 one shared name, larger
          // values the size of the supplier table.
          int supplierId = stream.readByte() & 0xFF;
          if ( supplierId == 0 )
          {
            AuthClassType authType;
            String  supplier;
            // no supplier: the index byte per method is skipped
            for ( idx = 0; idx < entries; ++idx )
            {
              authType = AuthClassType.fromOrdinal( stream.readByte() & 0xFF );
              if ( authType == null )
              {
                authType = AuthClassType.INVALID;
              }
              supplier = null;
              // write still emits an index byte (-1) for each method here, so it must be consumed
              // to keep the next ordinal aligned.
              stream.readByte();
              rv.add( new AuthContextMethod( authType, supplier, stream.readOctetString() ) );
            }
          }
          else
          {
            int subIdx;
            if ( supplierId == 1 )
            {
              final String supplier = stream.readString();
              for ( idx = 0; idx < entries; ++idx )
              {
                String lclSupplier = null;
                AuthClassType authType = AuthClassType.fromOrdinal( stream.readByte() & 0xFF );
                if ( authType == null )
                {
                  authType = AuthClassType.INVALID;
                }
                byte[] lclSupplierData = null;
                subIdx = stream.readByte() & 0xFF;
                // Only index 0 refers to the shared supplier; the 255 produced by a written -1
                // leaves the method without one.
                if ( subIdx == 0 )
                {
                  lclSupplier = supplier;
                }
                lclSupplierData = stream.readOctetString();
                if ( ArrayUtil.isEmpty( lclSupplierData ) )
                {
                  lclSupplierData = null;
                }
                rv.add( new AuthContextMethod( authType, lclSupplier, lclSupplierData ) );
              }
            }
            else
            {
              String[] supplierIds = new String[ supplierId ];
              for ( idx = 0; idx < supplierId; ++idx )
              {
                supplierIds[idx] = stream.readString();
              }
              for ( idx = 0; idx < entries; ++idx )
              {
                String lclSupplier = null;
                AuthClassType authType = AuthClassType.fromOrdinal( stream.readByte() & 0xFF );
                if ( authType == null )
                {
                  authType = AuthClassType.INVALID;
                }
                byte[] lclSupplierData = null;
                subIdx = stream.readByte() & 0xFF;
                // subIdx is non-negative after masking; the upper bound turns 255, the written -1,
                // into no supplier.
                if ( subIdx >= 0 && subIdx < supplierIds.length )
                {
                  lclSupplier = supplierIds[ subIdx ];
                }
                lclSupplierData = stream.readOctetString();
                if ( ArrayUtil.isEmpty( lclSupplierData ) )
                {
                  lclSupplierData = null;
                }
                rv.add( new AuthContextMethod( authType, lclSupplier, lclSupplierData ) );
              }
            }
          }
          // Multi-entry results are unmodifiable, in line with the singleton and empty results
          // returned above.
          return Collections.unmodifiableCollection( rv );
        }
      default:
        break;
    }
    throw new IOException( "Unsupported octet stream version: " + value );
  }

  public static void toXml( final Element                                element
                          , final Namespace                              ns
                          , final String                                 qname
                          , final Collection<? extends AuthContextMethod> methods )
  {
    // Nothing is written for a null or empty collection, so fromXml on that attribute returns an
    // empty list without decoding anything.
    if ( !CollectionUtil.isEmpty( methods ) )
    {
      final byte[] imageBuf;
      try
      (
        final MemoryOutputStream mos = new MemoryOutputStream();
        final BinaryOutputStream bos = new BinaryOutputStream(mos );
      )
      {
        AuthContextMethod.write(bos, methods );
        // Taken after write completes, so the buffer holds the full image; try-with-resources then
        // closes both streams.
        imageBuf = mos.toByteArray();
      }
      catch ( IOException e )
      {
        // Only an in-memory stream is written here, so an IOException is rethrown unchecked
        // instead of being declared.
        throw new IllegalStateException("Unexpected error writing serialized form", e);
      }
      XMLUtil.setAttributeNS( element
                            , ns != null ? ns : Namespace.NULL
                            , qname
                            , Base64Url.encode( imageBuf )
                            );
    }
  }

  public static Collection<? extends AuthContextMethod> fromXml( final Element                                 element
                                                               , final Namespace                               ns
                                                               , final String                                  qname
                                                               )
  {
    final String imageStr = XMLUtil.getAttributeNS( element
                                                  , ns
                                                  , qname );
    if ( StringUtil.isDefined( imageStr ) )
    {
      // Decodes with the same Base64Url scheme toXml applies and hands the bytes to read; an
      // unsupported version surfaces as IllegalStateException.
      final byte[] imageBuf = Base64Url.decode( imageStr );
      try
      (
        final MemoryInputStream  mis = new MemoryInputStream (imageBuf);
        final BinaryInputStream  bis = new BinaryInputStream (mis);
      )
      {
        return AuthContextMethod.read( bis );
      }
      catch ( IOException e )
      {
        throw new IllegalStateException("Unexpected error de-serializing", e);
      }
    }
    return Collections.<AuthContextMethod>emptyList();
  }

  @Override
  public int hashCode()
  {
    int hash = 0;
    // Combines the same three parts that equals compares, in the order type, supplier, data.
    hash = HashCodeUtil.hash(hash, this.getType() );
    hash = HashCodeUtil.hash(hash, this.getSupplier() );
    hash = HashCodeUtil.hash(hash, this.getSupplierData() );
    return hash;
  }

  @Override
  public boolean equals( final Object that )
  {
    if ( this == that ) return true;
    if ( that instanceof AuthContextMethod )
    {
      // Type is compared by identity, which is exact for enum constants; supplier data is compared
      // by contents through ArrayUtil.compare rather than by array reference.
      return    this.getType() == ((AuthContextMethod) that).getType()
             && StringUtil.areReferencesEqual( this.getSupplier()    , ((AuthContextMethod) that).getSupplier() )
             && ArrayUtil.compare( this.getSupplierData(), ((AuthContextMethod) that).getSupplierData() ) == 0
             ;
    }
    return false;
  }

  /**
   * Produces one indented, newline-terminated line such as "TOTP:s1" followed by ":" and the
   * Base64Url data; data is printed only after a defined supplier, so a method without a supplier
   * shows just its type.
   */
  public StringBuilder buildString( final StringBuilder sb, int lvl )
  {
    sb.append( StringUtil.getIndent( lvl ) );
    sb.append( this.getType().toXml() );
    if ( StringUtil.isDefined( this.getSupplier() ) )
    {
      sb.append( ':' ).append( this.getSupplier() );
      if ( !ArrayUtil.isEmpty( this.getSupplierData() ) )
      {
        sb.append( ':' ).append( Base64Url.encode( this.getSupplierData() ) );
      }
    }
    sb.append( '\n' );
    return sb;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public final String toString()
  {
    return this.buildString( new StringBuilder(), 0 ).toString();
  }

  /**
   * Joins the type names of the given methods.
   *
   * @param methods a collection of AuthContextMethods which can be null or empty
   * @return a single string separated by ',' which contains the method names.
   *         this will return null if the methods are null or empty.
   */
  public static String toSingleString( final Collection<? extends AuthContextMethod> methods )
  {
    // Joins only type names, dropping suppliers and data, e.g. PASSWORD and TOTP give
    // "Password,TOTP".
    if ( !CollectionUtil.isEmpty( methods ) )
    {
      final StringBuilder sb = new StringBuilder();
      boolean extra = false;
      for ( final AuthContextMethod method : methods )
      {
        if ( extra )
        {
          sb.append( ',' );
        }
        else
        {
          extra = true;
        }
        sb.append( method.getType().toXml() );
      }
      return sb.toString();
    }
    return null;
  }


}
