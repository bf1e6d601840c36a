/*
 * Declares one callback that receives a float font-size value.
 */
package com.torlador.app.interf;

/*
* 调整字体大小
* */
public interface ControllFontSizeInterface {

      void setFontSizeDy(float val);
}
