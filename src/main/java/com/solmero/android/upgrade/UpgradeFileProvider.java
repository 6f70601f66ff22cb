package com.solmero.android.upgrade;

import android.support.v4.content.FileProvider;

/**
 * 把下载的安装包交给安装器的FileProvider（authority为 包名.upgrade.provider）；
 * 一个FileProvider类在清单中只能声明一次，所以与其它FileProvider分开
 */
public class UpgradeFileProvider extends FileProvider {
}
