// Stand-in for the host: the 3D plug-in; only its scene model of the current entities is used.
package com.renlerex.saf.plugins.java3dplugin;

public class Java3dPlugin
{
    private static final Java3dPlugin INSTANCE = new Java3dPlugin();

    private final SceneModel sceneModel = new SceneModel();

    public static Java3dPlugin getInstance()
    {
        return INSTANCE;
    }

    public SceneModel getSceneModel()
    {
        return sceneModel;
    }
}
