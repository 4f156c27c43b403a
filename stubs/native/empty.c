/* Stand-in for FMOD's libfmodex.so and libfmodevent.so and for libtersafe.so, which YSGame loads:
   no Java here calls into them, so they hold nothing. */
