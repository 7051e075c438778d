package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.interfaces.base.HasNId;
import internal.atlaslite.jcce.markup.Markupable;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.xml.HasIsEmpty;

public interface HasScopeDefinition extends HasId, HasNId, HasIsEnabled, HasValidation, HasIsEmpty, Markupable, HasLoggableName
{
  /**
   * Literal attribute names of a scope definition. Existing configurations refer to these strings,
   * so changing a value leaves those attributes unrecognised.
   */
  static final String ATTR_NAME = "name";
  static final String ATTR_MANDATORY = "mandatory";
  static final String ATTR_REQUIRE_OWNER_PERMISSION = "requireOwnerPermission";
  static final String ATTR_NAME_RESOURCE_ID = "nameResourceId";
  static final String ATTR_DESC_RESOURCE_ID = "descriptionResourceId";

  String getName();

  boolean isMandatory();

  /**
   * If true, this scope requires that a request may only succeed if the user is both the owner of the resource and the
   * client of the request.
   */
  boolean isRequireOwnerPermission();

  /**
   * Tells whether the given scope value matches this definition.
   */
  boolean contains(String scope);

  CFGOAuth2AttributeMapping getClientAttributes();

  String getNameResourceId();

  String getDescResourceId();
}
