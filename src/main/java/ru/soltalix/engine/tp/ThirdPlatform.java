/*
 * Each social network is a module: init makes it by class name through Module.load, which hands it
 * its settings entry in onLoad, and getThirdPlatform finds it by its platform name.
 */
package ru.soltalix.engine.tp;

import kh.hyper.core.Module;
import kh.hyper.core.Parameter;

/**
 * A social network the platform signs in with and shares to; TGPlatform.init loads each one the
 * settings name, with its parameters.
 */
public abstract class ThirdPlatform extends Module {

    public abstract String getPlatformName();

    public abstract String __getExtraConfig(String key);

    public abstract void requestLogin();

    public abstract void requestShare(Parameter parameterHolder);

    public abstract void requestPhotoShare(Parameter parameterHolder);

    public abstract void requestLogout();

    public abstract void requestInviteFriend(Parameter parameterHolder);

    public abstract void requestFollow(Parameter parameterHolder);

    public abstract int getIconResource();
}
