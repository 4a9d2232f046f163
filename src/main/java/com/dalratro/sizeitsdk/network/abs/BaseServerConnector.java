/*
 * Abstract layer that adds nothing to the implementation class it extends.
 */
package com.dalratro.sizeitsdk.network.abs;

public abstract class BaseServerConnector extends BaseServerConnectorImp {


}
