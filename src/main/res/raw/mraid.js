<script type="text/javascript">/* Placeholder: the MRAID script is not in this tree. */</script>
