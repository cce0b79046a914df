/*
 * Lets an object receive the application instance it works against.
 */
package rennoren.util;

import rennoren.RennoRenApp;

public interface AppKnowledgeable
{
    void setApp(RennoRenApp app);
}
